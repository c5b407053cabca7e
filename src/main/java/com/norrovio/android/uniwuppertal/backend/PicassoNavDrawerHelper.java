/*
 * Sets the icon for a navigation-drawer item in an ImageView. A null item clears the view, a FIXED
 * item shows its drawable resource, and a DYNAMIC item first shows its saved file and then checks
 * whether its icon URL has changed. The freshness check works like PicassoHelper, except the
 * Last-Modified date is kept on the item through NavDrawerUtil.updateMenuItem. After a successful
 * URL load, the bitmap is saved for the item so that the next loadImage can show it from file
 * straight away. drawerItem is compared inside the Picasso callbacks to discard results that
 * arrive after the view has switched to another item.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Date;

public class PicassoNavDrawerHelper implements HeadRequest.LastModifiedListener {

    public NavDrawerItem drawerItem;
    private final ImageView mImageView;

    public PicassoNavDrawerHelper(@NonNull ImageView imageView) {
        super();
        mImageView = imageView;
    }

    public void loadImage(@Nullable NavDrawerItem menuItem) {
        drawerItem = menuItem;
        // Cancelling first stops a pending load for the previous item from later filling this
        // view.
        Picasso.get().cancelRequest(mImageView);
        if (drawerItem == null) {
            mImageView.setImageDrawable(null);
            return;
        }
        switch (drawerItem.getType()) {
            case DYNAMIC:
                final String url = drawerItem.getIconUrl();
                if (url == null || TextUtils.isEmpty(url)) {
                    /* NO URL FOUND FOR THIS NAV ITEM */
                    mImageView.setImageDrawable(null);
                    return;
                }
                // The saved copy is shown at once, so the icon appears before the freshness check
                // finishes.
                File imageFile = drawerItem.getFile(mImageView.getContext());
                if (imageFile != null) {
                    Picasso.get().load(imageFile).into(mImageView);
                }
                if (TextUtils.isEmpty(drawerItem.getLastModified())) {
                    /* NO LAST MODIFIED DATE FOUND */
                    NavDrawerUtil.getInstance(mImageView.getContext()).updateMenuItem(mImageView.getContext(), drawerItem, items -> {
                        // With no stored date, the current time is recorded on the item, and the
                        // icon is then fetched from the network.
                        items.lastModified = CommonConstants.DATE_FORMAT_LAST_MODIFIED.format(new Date());
                        return null;
                    });
                    loadImage(true);
                } else {
                    /* check if file has been modified */
                    ServiceInterface.getInstance(mImageView.getContext())
                        .checkImageModification(url, drawerItem.getLastModified(), this);
                }
                break;

            case FIXED:
                loadRes();
                break;
        }
    }

    private void loadRes() {
        mImageView.setImageDrawable(ContextCompat.getDrawable(mImageView.getContext(), drawerItem.getDrawableRes()));
    }

    private void loadImage(boolean invalidate) {
        // A HEAD answer that arrives after the item was cleared does nothing.
        if (drawerItem == null) {
            return;
        }
        String url = drawerItem.getIconUrl();
        if (invalidate) {
            Picasso.get().invalidate(url);
        }
        RequestCreator creator = Picasso.get().load(url);
        creator.networkPolicy(invalidate ? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE);
        creator.into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                // url holds the value captured when this load started. If loadImage(menuItem) has
                // since switched items, the URLs differ and the loaded image is not saved.
                if (url == null || !url.equals(drawerItem.getIconUrl())) {
                    if (drawerItem.getType() == NavDrawerItem.Type.DYNAMIC) {
                        // the item changed meanwhile, so the loaded image is no longer valid
                        mImageView.setImageDrawable(null);
                    }
                    return;
                }
                // The bitmap is saved only for the item that is still current, which the check
                // above has just confirmed.
                saveBitmapToFile();
            }

            @Override
            public void onError(Exception e) {
                // A cache-only miss (the cache lost the icon) loads it from the network instead.
                if (!invalidate) {
                    loadImage(true);
                }
            }
        });
    }

    private void saveBitmapToFile() {
        Drawable drawable = mImageView.getDrawable();
        // Only a drawable backed by a bitmap can be saved; any other drawable is skipped.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && drawerItem != null) {
                NavDrawerUtil.getInstance(mImageView.getContext()).
                    saveBitmapForNavItem(mImageView.getContext(), drawerItem, bitmap);
            }
        }
    }

    @Override
    public void onNotModified(String newHeader) {
        if (!TextUtils.isEmpty(newHeader) && drawerItem != null) {
            NavDrawerUtil.getInstance(mImageView.getContext()).updateMenuItem(mImageView.getContext(), drawerItem, items -> {
                items.lastModified = newHeader;
                return null;
            });
        }
        // For an unchanged icon, the image is taken from Picasso's cache; on a cache miss, onError
        // falls back to the network.
        loadImage(false);
    }

    @Override
    public void onModified(String newHeader) {
        if (!TextUtils.isEmpty(newHeader) && drawerItem != null) {
            NavDrawerUtil.getInstance(mImageView.getContext()).updateMenuItem(mImageView.getContext(), drawerItem, items -> {
                items.lastModified = newHeader;
                return null;
            });
        }
        loadImage(true);
    }
    
    public interface PicassoFinishCallback {
        void onFinish(PicassoNavDrawerHelper helper);
    }

}
