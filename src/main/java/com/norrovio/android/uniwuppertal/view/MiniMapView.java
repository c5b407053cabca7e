package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

import de.uniwuppertal.campusapp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small overview of the campus plan: the whole image, fitted into the view, with a frame around
 * the section that {@link ImageSurfaceView} currently shows.
 */
public class MiniMapView extends View {
    private static final String TAG = MiniMapView.class.getName();

    /**
     * The overview is decoded with at most this many pixels on its longer side.
     */
    private static final int MAX_SIZE = 512;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mSectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDst = new Rect();
    private final RectF mSectionRect = new RectF();

    private Bitmap mBitmap;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Visible section in image pixels, null until the plan reports one.
     */
    private Rect mSection;

    public MiniMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSectionPaint.setStyle(Paint.Style.STROKE);
        mSectionPaint.setStrokeWidth(MeasurementUtils.pxFromDip(2, getResources()));
        mSectionPaint.setColor(ContextCompat.getColor(context, R.color.keycolor));
    }

    public void setImageAsset(AssetManager assets, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = assets.open(assetPath);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(mImageWidth, mImageHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            is = assets.open(assetPath);
            mBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while loading image -> " + assetPath, e);
        }
        invalidate();
    }

    /**
     * @param point top left corner of the visible section, in image pixels
     */
    public void setSection(Point point, int width, int height) {
        mSection = new Rect(point.x, point.y, point.x + width, point.y + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }
        // Fits the whole image into the view, keeping its aspect ratio, centred.
        float scale = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
        int width = Math.round(mImageWidth * scale);
        int height = Math.round(mImageHeight * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        mDst.set(left, top, left + width, top + height);
        canvas.drawBitmap(mBitmap, null, mDst, mBitmapPaint);

        if (mSection != null) {
            mSectionRect.set(left + mSection.left * scale, top + mSection.top * scale,
                    left + mSection.right * scale, top + mSection.bottom * scale);
            // The frame is kept inside the overview.
            mSectionRect.intersect(mDst.left, mDst.top, mDst.right, mDst.bottom);
            canvas.drawRect(mSectionRect, mSectionPaint);
        }
    }
}
