/*
 * Loads an image URL into an ImageView with Picasso, deciding between a cache-only load and a
 * forced network load by using a Last-Modified date kept in the default SharedPreferences under a
 * key the caller supplies. The public loadImage records the placeholder and progress options, then
 * the private overload either stores the current time and fetches from the network on first use,
 * or asks ServiceInterface for a HEAD check. That check answers through onModified or
 * onNotModified, and each of these runs loadImage(boolean). setFinalCallback must be called before
 * loadImage for its callback to hear the result.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

public class PicassoHelper implements HeadRequest.LastModifiedListener {

    private final ImageView mImageView;
    private final String mImageUrl;
    private String mLastModifiedPref;
    private Context mContext;
    private View mProgressBar;
    private boolean mKeepProgressView;
    private int mPlaceholder;
    private PicassoFinishCallback mFinalCallback;

    public PicassoHelper(@NonNull String imageUrl, @NonNull ImageView imageView) {
        super();
        mImageView = imageView;
        mImageUrl = imageUrl;
    }

    public void setFinalCallback(@Nullable PicassoFinishCallback callback) {
        mFinalCallback = callback;
    }

    private void loadImage(
        @NonNull Context context,
        @Nullable View progressBar,
        @NonNull String lastModifiedPref
    ) {
        if (TextUtils.isEmpty(mImageUrl)) {
            // Without a URL the load ends at once, as a failed one does.
            if (progressBar != null && !mKeepProgressView) {
                progressBar.setVisibility(View.GONE);
            }
            if (mPlaceholder != -1) {
                mImageView.setImageResource(mPlaceholder);
            }
            if (mFinalCallback != null) {
                mFinalCallback.onFinish(this);
            }
            return;
        }
        mContext = context;
        mProgressBar = progressBar;
        mLastModifiedPref = lastModifiedPref;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        String lastModified = PreferenceManager.getDefaultSharedPreferences(context).getString(mLastModifiedPref, null);
        if (TextUtils.isEmpty(lastModified)) {
            /* NO LAST MODIFIED DATE FOUND */
            lastModified = CommonConstants.DATE_FORMAT_LAST_MODIFIED.format(new Date());
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mLastModifiedPref, lastModified).apply();
            loadImage(true);
        } else {
            /* check if file has been modified */
            ServiceInterface.getInstance(context).checkImageModification(mImageUrl, lastModified, this);
        }
    }

    /**
     * @param placeholder resource, -1 for none
     * @param hideProgressBarOnError hide progress bar if loading has failed
     */
    public void loadImage(
        @NonNull Context context,
        @Nullable View progressBar,
        @NonNull String lastModifiedPref,
        @DrawableRes int placeholder,
        boolean hideProgressBarOnError
    ) {
        mPlaceholder = placeholder;
        if (placeholder != -1) {
            mImageView.setImageResource(placeholder);
        }
        // The flag is stored inverted: true means the progress bar stays visible after a final
        // failure.
        mKeepProgressView = !hideProgressBarOnError;
        loadImage(context, progressBar, lastModifiedPref);
    }

    private void loadImage(boolean invalidate) {
        if (invalidate) {
            Picasso.get().invalidate(mImageUrl);
        }
        RequestCreator creator = Picasso.get().load(mImageUrl);
        // NO_CACHE forces a network fetch, while OFFLINE serves only from Picasso's cache.
        creator.networkPolicy(invalidate ? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE);
        if (mPlaceholder != -1) {
            // With noPlaceholder, the placeholder already set by the public loadImage stays
            // visible while loading, and error shows it again if the load fails.
            creator.noPlaceholder();
            creator.error(mPlaceholder);
        }

        creator.into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mFinalCallback != null) {
                    mFinalCallback.onFinish(PicassoHelper.this);
                }
            }

            @Override
            public void onError(Exception e) {
                // A cache-only miss is retried once from the network. Only a failed network load
                // ends the attempt, so at most two loads run per call.
                if (!invalidate) {
                    loadImage(true);
                } else {
                    if (mProgressBar != null && !mKeepProgressView) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (mFinalCallback != null) {
                        mFinalCallback.onFinish(PicassoHelper.this);
                    }
                }
            }
        });
    }

    // Head request listener
    @Override
    public void onNotModified(String newHeader) {
        // The new server date is saved only when the header is present; a null header from an
        // error keeps the old date.
        if (!TextUtils.isEmpty(newHeader)) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mLastModifiedPref, newHeader).apply();
        }
        loadImage(false);
    }

    @Override
    public void onModified(String newHeader) {
        if (!TextUtils.isEmpty(newHeader)) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mLastModifiedPref, newHeader).apply();
        }
        // The cached copy is invalidated, so this load always comes from the network.
        loadImage(true);
    }
    
    public interface PicassoFinishCallback {
        void onFinish(PicassoHelper helper);
    }

}
