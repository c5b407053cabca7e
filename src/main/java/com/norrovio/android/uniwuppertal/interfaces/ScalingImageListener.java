/*
 * Scales a downloaded image to the screen before showing it in a NetworkImageView, then reveals an
 * optional zoom view. The constructor records the screen size and density in static fields.
 * onSuccess picks a scale factor from them and, unless that factor is exactly 1, resizes the
 * bitmap through scaleBitmap.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public class ScalingImageListener implements NetworkImageView.ImageLoadingListener {

    /**
     * Static, and filled again by each constructor that gets an activity, so they follow rotation
     * and window size changes. Instances made without an activity reuse the last values.
     */
    private static int sScreenHeight;
    private static int sScreenWidth;
    private static float sDensity;
    private View mZoom;

    public ScalingImageListener(View zoom, Activity activity) {
        mZoom = zoom;
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            sScreenWidth = size.x;
            sScreenHeight = size.y;
            sDensity = activity.getResources().getDisplayMetrics().density;
        }
    }

    @Override
    public void onStartImageLoading(NetworkImageView view) {
    }

    @Override
    public void onSuccess(NetworkImageView view, Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int densityScaledHeight = (int) (bitmapHeight * sDensity);
        int bitmapWidth = bitmap.getWidth();

        float scaleFactor;

        // Landscape images fill the screen width; for example, 400 px wide on a 1080 px screen
        // gives a factor of 2.7.
        if (bitmapWidth > bitmapHeight) {
            scaleFactor = sScreenWidth / (float) bitmapWidth;
        } else {
            // Portrait or square images are capped at half the screen height; for example, on a
            // 1920 px screen a 1200 px tall bitmap gets 960/1200 = 0.8.
            if (bitmapHeight > sScreenHeight / 2) {
                scaleFactor = sScreenHeight / 2f / bitmapHeight;
            } else {
                // Smaller images grow by the density up to that cap: at density 2 a 300 px bitmap
                // becomes 600 px (factor 2.0), while at density 3 a 400 px bitmap stops at 960
                // (factor 2.4).
                scaleFactor = Math.min(densityScaledHeight, sScreenHeight / 2) / (float) bitmapHeight;
            }
        }

        if (scaleFactor != 1) {
            bitmap = scaleBitmap(bitmap, scaleFactor);
        }

        view.setImageBitmap(bitmap);
        if (mZoom != null) {
            mZoom.setVisibility(View.VISIBLE);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        int sourceHeight = bitmap.getHeight();
        int sourceWidth = bitmap.getWidth();

        float sourceHeightF = sourceHeight;
        float sourceWidthF = sourceWidth;

        Matrix transformationMatrix = new Matrix();
        // Maps the source rectangle onto one truncated to whole pixels at the scaled size; CENTER
        // keeps the aspect ratio within it.
        transformationMatrix.setRectToRect(new RectF(0, 0, sourceWidthF, sourceHeightF),
                new RectF(0, 0, (int) (factor * sourceWidthF), (int) (factor * sourceHeightF)), Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, transformationMatrix, true);
    }
}
