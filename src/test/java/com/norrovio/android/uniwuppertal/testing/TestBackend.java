package com.norrovio.android.uniwuppertal.testing;

/**
 * The replacement backend (stubs/server) for tests: started once per JVM on localhost, with the
 * account of its data (stubs/server/data/users.json). It is loaded by the system class loader, so
 * that every Robolectric sandbox talks to the same server, and each test starts with the server's
 * sessions and settings as after a restart.
 */
public final class TestBackend {

    public static final String MATRICULATION_NUMBER = "1234567";
    public static final String PASSWORD = "campus-test";

    private TestBackend() {
    }

    public static void start() {
        call("ensureStarted");
        call("reset");
    }

    /** The device token the server has registered for the number's grade push, or null. */
    public static String registeredDevice(String number) {
        return (String) call("registeredDevice", number);
    }

    private static Object call(String method, String... args) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.BackendServer");
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
