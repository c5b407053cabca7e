// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
