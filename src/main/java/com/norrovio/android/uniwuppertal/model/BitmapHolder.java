/*
 * Bundles a bitmap with a source and a destination rectangle, the same set of values that
 * Canvas.drawBitmap(Bitmap, Rect, Rect, Paint) takes. The references are stored as given and
 * cannot be replaced after construction.
 */
package com.norrovio.android.uniwuppertal.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapHolder {

    private Bitmap      bitmap;
    private Rect        srcRect;
    private Rect        dstRect;

    public BitmapHolder(Bitmap bitmap, Rect srcRect, Rect dstRect) {
        this.bitmap = bitmap;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Rect getSrcRect() {
        return srcRect;
    }

    public Rect getDstRect() {
        return dstRect;
    }
}
