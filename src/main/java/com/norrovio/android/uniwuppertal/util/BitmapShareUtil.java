/*
 * Keeps one Bitmap in a static field; each setBitmap replaces it, and getBitmap returns the
 * latest, or null.
 */
package com.norrovio.android.uniwuppertal.util;

import android.graphics.Bitmap;

/**
 * To pass bitmaps around.
 */
public class BitmapShareUtil {

    private static Bitmap sBitmap;

    public static Bitmap getBitmap() {
        return sBitmap;
    }

    public static void setBitmap(Bitmap sBitmap) {
        BitmapShareUtil.sBitmap = sBitmap;
    }

}
