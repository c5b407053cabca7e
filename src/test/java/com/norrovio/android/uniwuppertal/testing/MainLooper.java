package com.norrovio.android.uniwuppertal.testing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the tasks posted to Robolectric's main looper, e.g. the results of network requests made
 * on worker threads, until a condition holds. Robolectric's clock moves on with the time waited,
 * as a device's does, so that tasks the app delays run too.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /** Idles the main looper until the condition holds or the timeout passes; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
