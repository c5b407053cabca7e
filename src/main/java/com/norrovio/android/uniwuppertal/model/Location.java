package com.norrovio.android.uniwuppertal.model;

import android.os.Parcelable;

/**
 * Extension of Android's Location class created from latitude and longitude.
 */
public class Location extends android.location.Location {

    /**
     * Reuses the platform creator, so parcels unpack as android.location.Location rather than this
     * subclass.
     */
    public static final Parcelable.Creator<android.location.Location> CREATOR = android.location.Location.CREATOR;

    public Location(double latitude, double longitude) {
        super("");
        setLatitude(latitude);
        setLongitude(longitude);
    }
}
