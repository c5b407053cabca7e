package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

import de.uniwuppertal.campusapp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The pannable campus plan. All positions (viewport, room, own location) are in pixels of the
 * plan image. The viewport is the image point shown in the middle of the view; dragging moves it.
 * The plan starts at one image pixel per screen pixel; {@link #zoomOut()} shrinks it until it just
 * fills the view.
 */
public class ImageSurfaceView extends View {

    /**
     * The plan is decoded with at most this many pixels on its longer side, so large plans are
     * decoded at a lower sample size.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    public interface MoveListener {
        /**
         * @param point top left corner of the visible section, in image pixels
         * @param width width of the visible section, in image pixels
         * @param height height of the visible section, in image pixels
         */
        void onMove(Point point, int width, int height);
    }

    private final GestureDetector mGestureDetector;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mKeyColor;
    private final float mMarkerRadius;
    private final float mMarkerBorder;

    private MoveListener mMoveListener;
    private Bitmap mBitmap;
    private int mSampleSize = 1;
    private int mImageWidth;
    private int mImageHeight;

    private float mCenterX;
    private float mCenterY;
    /**
     * Screen pixels per image pixel.
     */
    private float mScale = 1f;
    private boolean mZoomOutPending;

    private Point mRoomLocation;
    private Point mMyLocation;

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKeyColor = ContextCompat.getColor(context, R.color.keycolor);
        mMarkerRadius = MeasurementUtils.pxFromDip(8, getResources());
        mMarkerBorder = MeasurementUtils.pxFromDip(2, getResources());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mCenterX += distanceX / mScale;
                mCenterY += distanceY / mScale;
                onViewportChanged();
                return true;
            }
        });
    }

    public void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    public void setRoomLocation(Point point) {
        mRoomLocation = point != null ? new Point(point) : null;
        invalidate();
    }

    /**
     * Loads the plan image from the assets.
     */
    public void setInputStream(AssetManager assets, String assetPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = assets.open(assetPath);
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + assetPath);
        }
        mImageWidth = options.outWidth;
        mImageHeight = options.outHeight;

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(mImageWidth, mImageHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
            options.inSampleSize *= 2;
        }
        is = assets.open(assetPath);
        try {
            mBitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
        mSampleSize = options.inSampleSize;
        onViewportChanged();
    }

    /**
     * @param viewport the image point to show in the middle of the view
     */
    public void setViewport(Point viewport) {
        mCenterX = viewport.x;
        mCenterY = viewport.y;
        onViewportChanged();
    }

    /**
     * Writes the image point shown in the middle of the view into out.
     */
    public void getViewport(Point out) {
        out.set(Math.round(mCenterX), Math.round(mCenterY));
    }

    /**
     * Shrinks the plan until it just fills the view, keeping the viewport; a plan smaller than the
     * view keeps its size. Before the view has a size this waits for it.
     */
    public void zoomOut() {
        if (getWidth() == 0 || getHeight() == 0 || mImageWidth == 0 || mImageHeight == 0) {
            mZoomOutPending = true;
            return;
        }
        mZoomOutPending = false;
        float fillScale = Math.max((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
        mScale = Math.min(mScale, fillScale);
        onViewportChanged();
    }

    /**
     * @param point own position in image pixels, or null to remove the marker
     */
    public void setMyLocation(Point point) {
        mMyLocation = point != null ? new Point(point) : null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mZoomOutPending) {
            zoomOut();
        } else {
            onViewportChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Keeps the visible section inside the image (a side smaller than the view is centred), then
     * redraws and reports the section.
     */
    private void onViewportChanged() {
        if (getWidth() == 0 || getHeight() == 0 || mImageWidth == 0 || mImageHeight == 0) {
            return;
        }
        float halfWidth = getWidth() / mScale / 2;
        float halfHeight = getHeight() / mScale / 2;
        mCenterX = halfWidth * 2 >= mImageWidth ? mImageWidth / 2f
                : Math.max(halfWidth, Math.min(mImageWidth - halfWidth, mCenterX));
        mCenterY = halfHeight * 2 >= mImageHeight ? mImageHeight / 2f
                : Math.max(halfHeight, Math.min(mImageHeight - halfHeight, mCenterY));
        invalidate();

        if (mMoveListener != null) {
            mMoveListener.onMove(new Point(Math.round(mCenterX - halfWidth), Math.round(mCenterY - halfHeight)),
                    Math.round(halfWidth * 2), Math.round(halfHeight * 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(mScale * mSampleSize, mScale * mSampleSize);
        canvas.translate(-mCenterX / mSampleSize, -mCenterY / mSampleSize);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.restore();

        if (mRoomLocation != null) {
            drawMarker(canvas, mRoomLocation, mKeyColor);
        }
        if (mMyLocation != null) {
            drawMarker(canvas, mMyLocation, Color.BLUE);
        }
    }

    /**
     * A dot with a white border at the image point.
     */
    private void drawMarker(Canvas canvas, Point point, int color) {
        float x = (point.x - mCenterX) * mScale + getWidth() / 2f;
        float y = (point.y - mCenterY) * mScale + getHeight() / 2f;
        mMarkerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mMarkerRadius + mMarkerBorder, mMarkerPaint);
        mMarkerPaint.setColor(color);
        canvas.drawCircle(x, y, mMarkerRadius, mMarkerPaint);
    }
}
