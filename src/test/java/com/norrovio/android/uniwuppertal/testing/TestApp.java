package com.norrovio.android.uniwuppertal.testing;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new application for every test in one process, but UniApplication sets
 * Picasso's process-wide singleton, which may be set only once. Call {@link #reset()} after each
 * test (@After) so the next test's application can set it again.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso picasso = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
