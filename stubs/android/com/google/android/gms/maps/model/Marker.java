// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here.
package com.google.android.gms.maps.model;

import android.graphics.Color;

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

    /** The colour the stand-in's map draws this marker in: its icon's hue, red without an icon. */
    public int getColor() {
        return Color.HSVToColor(new float[]{mOptions.icon == null ? 0 : mOptions.icon.hue, 1, 1});
    }
}
