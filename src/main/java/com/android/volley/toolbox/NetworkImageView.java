package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Handles fetching an image from a URL. SKELETON (network layer).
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
