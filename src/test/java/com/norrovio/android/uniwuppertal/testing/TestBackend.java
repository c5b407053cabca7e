package com.norrovio.android.uniwuppertal.testing;

/**
 * The replacement backend (stubs/server) for tests: started once per JVM on localhost, with the
 * account of its data (stubs/server/data/users.json).
 */
public final class TestBackend {

    public static final String MATRICULATION_NUMBER = "1234567";
    public static final String PASSWORD = "campus-test";

    private TestBackend() {
    }

    public static void start() {
        stubserver.BackendServer.ensureStarted();
    }
}
