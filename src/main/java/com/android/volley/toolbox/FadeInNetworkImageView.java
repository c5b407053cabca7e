/*
 * Overrides NetworkImageView's bitmap setter so that a non-immediate bitmap fades in over a
 * snapshot of what the view showed before. The snapshot becomes the view's background, a
 * TransitionDrawable animates from transparent to the new bitmap, and a shared main-thread handler
 * clears the background soon after the fade.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * A {@link NetworkImageView} that fades newly loaded images in over the previous content.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    private static final int  FADE_IN_TIME_MS            = 300;
    /**
     * Longer than the 300 ms fade, so the snapshot is removed only after the new image is fully
     * opaque.
     */
    private static final int  REMOVE_BACKGROUND_DELAY    = 350;
    /**
     * Static, so every instance posts to one main-looper handler and the removal runs on the UI
     * thread.
     */
    private static       Handler sHandler                = new Handler(Looper.getMainLooper());
    private Runnable         mBackgroundRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            setBackground(null);
        }
    };

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setImageBitmap(Bitmap bitmap, boolean immediate) {
        // A null bitmap leaves the current image and background untouched.
        if (bitmap != null) {
            if (!immediate) {
                //Store the current image as background, fade the new image in on top
                //and remove the background image afterwards
                setDrawingCacheEnabled(true);
                buildDrawingCache();
                Bitmap backgroundImage = getDrawingCache(/*autoscale*/true);
                if (backgroundImage != null) {
                    //Copy the drawing cache, which is released when the cache is disabled
                    backgroundImage = Bitmap.createBitmap(backgroundImage);
                    if (backgroundImage != null) {
                        setBackground(new BitmapDrawable(getResources(), backgroundImage));
                    }
                }
                // Disabling the cache releases its bitmap, which is why the copy is made first.
                setDrawingCacheEnabled(false);

                // The transparent first layer lets the background snapshot show through until the
                // new bitmap fades to opaque.
                final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getContext().getResources(), bitmap)});
                setImageDrawable(transition);
                transition.startTransition(FADE_IN_TIME_MS);
                sHandler.postDelayed(mBackgroundRemoveRunnable, REMOVE_BACKGROUND_DELAY);
            } else {
                // Immediate results skip the snapshot and fade.
                setImageBitmap(bitmap);
            }
        }
    }
}
