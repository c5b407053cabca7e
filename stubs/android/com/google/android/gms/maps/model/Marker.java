// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here. SKELETON.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private String mTitle;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
