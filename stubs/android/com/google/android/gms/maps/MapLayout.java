// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here.
// The view SupportMapFragment shows: the map type as a plain background, each marker as a dot in
// its hue with its title, placed by projecting from the camera. A tap on a marker's dot counts as
// a click on its info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

final class MapLayout extends FrameLayout {
    private static final float MAX_ZOOM = 21f;
    private static final float DOT_RADIUS_DP = 8f;
    private static final float TOUCH_RADIUS_DP = 24f;

    private final GoogleMap mMap;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapLayout(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        map.mView = this;
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMap.onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean normal = mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL;
        canvas.drawColor(normal ? 0xFFE8E4D8 : mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0xFF2E4A2E : 0xFF3E3A5A);
        float radius = DOT_RADIUS_DP * mDensity;
        for (Marker marker : mMap.mMarkers) {
            PointF point = project(marker.getPosition());
            mPaint.setColor(marker.getColor());
            canvas.drawCircle(point.x, point.y, radius, mPaint);
            if (marker.getTitle() != null) {
                mPaint.setColor(normal ? Color.BLACK : Color.WHITE);
                canvas.drawText(marker.getTitle(), point.x + 2 * radius, point.y + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float touchRadius = TOUCH_RADIUS_DP * mDensity;
            // the marker drawn last lies on top
            for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
                Marker marker = mMap.mMarkers.get(i);
                PointF point = project(marker.getPosition());
                if (Math.hypot(event.getX() - point.x, event.getY() - point.y) <= touchRadius) {
                    mMap.onMarkerTapped(marker);
                    break;
                }
            }
        }
        return true;
    }

    /** A flat projection around the camera target: 256 dp for 360 degrees of longitude at zoom 0. */
    private PointF project(LatLng point) {
        CameraUpdate camera = mMap.mCamera;
        LatLngBounds bounds = camera.bounds;
        LatLng target = bounds == null ? camera.target : new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        double cos = Math.cos(Math.toRadians(target.latitude));
        double pixelsPerDegree = 256 * mDensity * Math.pow(2, bounds == null ? camera.zoom : MAX_ZOOM) / 360;
        if (bounds != null) {
            // the bounds fit inside the view less the padding on each side
            pixelsPerDegree = Math.min(pixelsPerDegree, Math.min(
                    Math.max(1, getWidth() - 2 * camera.padding) / (bounds.northeast.longitude - bounds.southwest.longitude),
                    Math.max(1, getHeight() - 2 * camera.padding) * cos / (bounds.northeast.latitude - bounds.southwest.latitude)));
        }
        return new PointF((float) (getWidth() / 2f + (point.longitude - target.longitude) * pixelsPerDegree),
                (float) (getHeight() / 2f - (point.latitude - target.latitude) * pixelsPerDegree / cos));
    }
}
