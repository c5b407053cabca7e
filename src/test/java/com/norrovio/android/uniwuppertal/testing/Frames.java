package com.norrovio.android.uniwuppertal.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric draws no frames by itself, so animations that advance while drawing (the drawer's
 * slide) never end. This draws the activity's window as the clock runs.
 */
public final class Frames {

    private Frames() {
    }

    /** Runs a second of frames. */
    public static void run(Activity activity) {
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(activity);
        }
    }

    /** Draws the activity's window into a new bitmap of its size. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
