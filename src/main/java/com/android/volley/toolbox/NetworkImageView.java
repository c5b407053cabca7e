package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Handles fetching an image from a URL through an {@link ImageLoader}. The default image shows
 * while loading, the error image after a failure. The listeners hear of start, success and error.
 */
public class NetworkImageView extends ImageView {

    public interface ImageLoadingListener {
        void onStartImageLoading(NetworkImageView sender);

        void onSuccess(NetworkImageView sender, Bitmap bitmap);
    }

    public interface ImageErrorListener {
        void onError(VolleyError error, NetworkImageView view);
    }

    private ImageLoadingListener mLoadingListener;
    private ImageErrorListener mErrorListener;
    private int mDefaultImageId;
    private int mErrorImageId;
    /** The URL of the current load. Results for an earlier URL are dropped. */
    private String mUrl;
    private boolean mFadeIn;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, true);
    }

    /**
     * With fadeIn false every result is set immediately; otherwise only a cached one is, and a
     * loaded one may be faded in (see FadeInNetworkImageView).
     */
    public void setImageUrl(final String url, ImageLoader imageLoader, boolean fadeIn) {
        mUrl = url;
        mFadeIn = fadeIn;
        if (TextUtils.isEmpty(url)) {
            setDefaultImage();
            return;
        }
        if (mLoadingListener != null) {
            mLoadingListener.onStartImageLoading(this);
        }
        Bitmap cached = imageLoader.get(url, (bitmap, statusCode) -> {
            if (url.equals(mUrl)) {
                onImageLoaded(bitmap, false);
            }
        }, error -> {
            if (url.equals(mUrl)) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
                if (mErrorListener != null) {
                    mErrorListener.onError(error, this);
                }
            }
        });
        if (cached != null) {
            onImageLoaded(cached, true);
        } else {
            setDefaultImage();
        }
    }

    private void onImageLoaded(Bitmap bitmap, boolean cached) {
        setImageBitmap(bitmap, cached || !mFadeIn);
        if (mLoadingListener != null) {
            mLoadingListener.onSuccess(this, bitmap);
        }
    }

    private void setDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            // No drawable at all: an empty bitmap would measure 1:1 and, with adjustViewBounds, fill a square.
            setImageDrawable(null);
        }
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setLoadingListener(ImageLoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public void setErrorListener(ImageErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    /** Sets the loaded bitmap; immediate is true when it came from the cache. */
    protected void setImageBitmap(Bitmap bitmap, boolean immediate) {
        setImageBitmap(bitmap);
    }
}
