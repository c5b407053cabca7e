// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here.
// Keeps markers, camera, map type and listeners; the MapLayout showing it draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final List<Marker> mMarkers = new ArrayList<>();
    CameraUpdate mCamera = new CameraUpdate(new LatLng(0, 0), 0, null, 0);
    /** The view showing this map, set by it. */
    MapLayout mView;
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private boolean mLaidOut;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        invalidate();
    }

    /** Moves the camera at once; nothing is animated. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
        invalidate();
    }

    public void setMapType(int type) {
        mMapType = type;
        invalidate();
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** The callback runs once, as soon as the map's view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
        if (mLaidOut) {
            onLaidOut();
        }
    }

    void onLaidOut() {
        mLaidOut = true;
        OnMapLoadedCallback callback = mMapLoadedCallback;
        mMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    void onMarkerTapped(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
