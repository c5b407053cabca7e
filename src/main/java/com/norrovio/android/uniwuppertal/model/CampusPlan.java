/*
 * Plain mutable holder for a campus map image name together with a pixel origin, a coordinate
 * origin, an angle in degrees and a pixels-per-meter scale. There is no logic beyond getters,
 * setters and a debug string.
 */
package com.norrovio.android.uniwuppertal.model;

public class CampusPlan {

    private String      image;
    private int[]       pixelOrigin;
    private float[]     coordinateOrigin;
    private float       mapAngleDegrees;
    private float       pixelsPerMeter;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int[] getPixelOrigin() {
        return pixelOrigin;
    }

    /**
     * Stores the given array reference, not a copy, so later changes the caller makes to the array
     * show through this object and its getter.
     */
    public void setPixelOrigin(int[] pixelOrigin) {
        this.pixelOrigin = pixelOrigin;
    }

    public float[] getCoordinateOrigin() {
        return coordinateOrigin;
    }

    /**
     * Same as setPixelOrigin: the caller's array is kept, not copied.
     */
    public void setCoordinateOrigin(float[] coordinateOrigin) {
        this.coordinateOrigin = coordinateOrigin;
    }

    public float getMapAngleDegrees() {
        return mapAngleDegrees;
    }

    public void setMapAngleDegrees(float mapAngleDegrees) {
        this.mapAngleDegrees = mapAngleDegrees;
    }

    public float getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public void setPixelsPerMeter(float pixelsPerMeter) {
        this.pixelsPerMeter = pixelsPerMeter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Both arrays must be set and hold at least two entries before this is called, since it
        // reads index 0 and 1 of each.
        sb.append("image = " + image + " | " +
                "pixelOrigin[" + pixelOrigin[0] + ", " + pixelOrigin[1] + "] | " +
                "coordinateOrigin[" + coordinateOrigin[0] + ", " + coordinateOrigin[1] + "] | " +
                "mapAngleDegrees = " + mapAngleDegrees + " | " +
                "pixelsPerMeter = " + pixelsPerMeter);
        return sb.toString();
    }

}
