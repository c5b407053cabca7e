package com.android.volley.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.R;
import com.android.volley.VolleyError;

/**
 * A frame that stacks a NetworkImageView under a centred progress bar. It listens to the inner
 * view itself to toggle the bar, then forwards events to the optional outer listeners.
 */
public class ProgressNetworkImageView extends FrameLayout implements NetworkImageView.ImageLoadingListener, NetworkImageView.ImageErrorListener {

    private NetworkImageView                      mNetworkImageView;
    private ProgressBar                           mProgressBar;
    private NetworkImageView.ImageLoadingListener mLoadingListener;
    private NetworkImageView.ImageErrorListener   mErrorListener;

    /**
     * See acceptable scale types in the documentation for {@link android.widget.ImageView}
     */
    private final static ImageView.ScaleType[] sScaleTypeArray = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    public ProgressNetworkImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public ProgressNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initImageView(context, attrs);
        initProgressBar(context, attrs);
        // The frame draws children in the order they were added, so the progress bar sits on top
        // of the image.
        addView(mNetworkImageView);
        addView(mProgressBar);
    }

    private void initImageView(Context context, AttributeSet attrs) {

        boolean adjustViewBounds     = false;
        // The entries of sScaleTypeArray follow ImageView.ScaleType ordinal order, so
        // FIT_CENTER.ordinal() (3) picks FIT_CENTER. pnivScaleType values index that same array.
        int     scaleTypeIndex       = ImageView.ScaleType.FIT_CENTER.ordinal();
        boolean hasCustomFadeInValue = false;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressNetworkImageView);
            adjustViewBounds = typedArray.getBoolean(R.styleable.ProgressNetworkImageView_pnivAdjustViewBounds, false);
            scaleTypeIndex = typedArray.getInt(R.styleable.ProgressNetworkImageView_pnivScaleType, ImageView.ScaleType.FIT_CENTER.ordinal());
            hasCustomFadeInValue = typedArray.getBoolean(R.styleable.ProgressNetworkImageView_pnivFadeIn, false);
            typedArray.recycle();

            // The fading variant is used only when pnivFadeIn is true. Without attributes, the
            // plain view is always created.
            if (hasCustomFadeInValue) {
                mNetworkImageView = new FadeInNetworkImageView(context);
            }
        }

        // At this point the field is non-null only if the fade-in branch created it.
        if (mNetworkImageView == null) {
            mNetworkImageView = new NetworkImageView(context);
        }

        mNetworkImageView.setAdjustViewBounds(adjustViewBounds);
        // A negative index keeps the view's own scale type. Non-negative values must be 0 to 7 to
        // stay inside the array.
        if (scaleTypeIndex >= 0) {
            mNetworkImageView.setScaleType(sScaleTypeArray[scaleTypeIndex]);
        }

        // These callbacks drive the progress bar's visibility. Outer listeners are kept separately
        // and never replace them.
        mNetworkImageView.setLoadingListener(this);
        mNetworkImageView.setErrorListener(this);

        setChildLayoutParams(mNetworkImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initProgressBar(Context context, AttributeSet attrs) {
        // The normal-size platform spinner is the default. pnivProgressBarStyleSmall switches to
        // the small one.
        int defStyle = android.R.attr.progressBarStyle;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressNetworkImageView);
            boolean smallProgress = typedArray.getBoolean(R.styleable.ProgressNetworkImageView_pnivProgressBarStyleSmall, false);
            if (smallProgress) {
                defStyle = android.R.attr.progressBarStyleSmall;
            }
            typedArray.recycle();
        }

        // No attribute set is passed, so only defStyle shapes the bar. It is indeterminate because
        // loading reports no amount.
        mProgressBar = new ProgressBar(context, null, defStyle);
        mProgressBar.setIndeterminate(true);
        setChildLayoutParams(mProgressBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setChildLayoutParams(View child, int width, int height) {
        // Both children are centred. The bar wraps its content while the image fills the frame.
        LayoutParams layoutParams = new LayoutParams(width, height, Gravity.CENTER);
        child.setLayoutParams(layoutParams);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link com.android.volley.toolbox.NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link com.android.volley.toolbox.NetworkImageView#setDefaultImageResId(int)} and
     * {@link com.android.volley.toolbox.NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url       The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mNetworkImageView.setImageUrl(url, imageLoader);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mNetworkImageView.setDefaultImageResId(defaultImage);
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mNetworkImageView.setErrorImageResId(errorImage);
    }

    public void setImageResource(int image) {
        mNetworkImageView.setImageResource(image);
    }

    /**
     * Returns the progress bar used to show image loading
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Returns the network image view managed by this image view
     */
    public NetworkImageView getNetworkImageView() {
        return mNetworkImageView;
    }

    /**
     * Set the listener to be used when the image loading starts or succeeds
     * @param loadingListener The loading listener object
     */
    public void setLoadingListener(NetworkImageView.ImageLoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    /**
     * Set the listener to be used when the image loading fails (ex network not available)
     * @param errorListener The error listener object
     */
    public void setErrorListener(NetworkImageView.ImageErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    @Override
    public void onStartImageLoading(NetworkImageView sender) {
        // The bar is shown on start and hidden on success or error. The outer listener is told
        // only after the visibility changes.
        mProgressBar.setVisibility(VISIBLE);
        if (mLoadingListener != null) {
            mLoadingListener.onStartImageLoading(sender);
        }
    }

    @Override
    public void onSuccess(NetworkImageView sender, Bitmap bitmap) {
        mProgressBar.setVisibility(GONE);
        if (mLoadingListener != null) {
            mLoadingListener.onSuccess(sender, bitmap);
        }
    }

    @Override
    public void onError(VolleyError error, NetworkImageView view) {
        mProgressBar.setVisibility(GONE);
        if (mErrorListener != null) {
            mErrorListener.onError(error, view);
        }
    }
}
