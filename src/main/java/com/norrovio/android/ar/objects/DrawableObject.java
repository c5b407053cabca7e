/*
 * Base class for objects placed on an augmented-reality canvas by geographic location, holding a
 * location, radar and on-screen visibility flags, a press state and camera view angles in radians.
 * Subclasses implement draw and may call getGeoRelatedPositionOnCanvas, which projects the
 * location against the observer's location and orientation and, as a side effect, updates the
 * on-screen flag. handleClick forwards touch events to an optional listener while tracking press
 * and release.
 */
package com.norrovio.android.ar.objects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.view.MotionEvent;

import com.norrovio.android.ar.ego.Orientation;
import com.norrovio.android.ar.listener.OnTouchListener;

import java.util.ArrayList;

public abstract class DrawableObject {
    public static final int PRESSED = 0;
    public static final int RELEASED = 1;
    final double PI = Math.PI;
    /**
     * Empty by default; setObjectList replaces the reference, so later changes to the caller's
     * list are seen here.
     */
    protected ArrayList<DrawableObject> objectList = new ArrayList();
    /**
     * Starts true and is rewritten only by the canvas projection, so it reflects the last
     * projected position.
     */
    private boolean visible = true;
    private boolean visibleOnRadar = true;
    private Location location;
    /**
     * Starts as RELEASED.
     */
    private int touchState = RELEASED;
    private OnTouchListener onTouchListener = null;
    private double defaultHorizontalViewAngle = Math.toRadians(35.0D);
    private double defaultVerticalViewAngle = Math.toRadians(45.0D);

    public DrawableObject() {
    }

    public void setObjectList(ArrayList<DrawableObject> objectList) {
        this.objectList = objectList;
    }

    /**
     * Returns atan2(a, b); with an east delta a and a north delta b this is a bearing clockwise
     * from north, e.g. a=1, b=1 gives π/4 ≈ 0.785. A zero hypotenuse yields ±1, and NaN input
     * yields 0.
     */
    protected double angleFromTriangleSides(double a, double b) {
        double c = Math.sqrt(a * a + b * b);
        double alpha;
        if (c == 0.0D) {
            if (a > 0.0D) {
                alpha = 1.0D;
            } else {
                alpha = -1.0D;
            }
        } else {
            alpha = Math.atan2(a, b);
        }

        return !Double.isInfinite(alpha) && !Double.isNaN(alpha) ? alpha : 0.0D;
    }

    /**
     * Takes a as the ground distance and b as the height difference, and returns the negated
     * elevation angle, the arcsine of b over the hypotenuse. Example: a=3, b=4 gives -asin(0.8) ≈
     * -0.927.
     */
    protected double altitudeAngle(double a, double b) {
        double c = Math.sqrt(a * a + b * b);
        double alpha;
        if (c == 0.0D) {
            if (a > 0.0D) {
                alpha = 1.0D;
            } else {
                alpha = -1.0D;
            }
        } else {
            alpha = Math.asin(b / c);
        }

        return alpha * -1.0D;
    }

    /**
     * Allocates a new two-element array per call; the four-argument form writes into a caller's
     * array instead.
     */
    protected float[] getGeoRelatedPositionOnCanvas(Canvas canvas, Location from, Orientation orientation) {
        float[] ret = new float[2];
        this.getGeoRelatedPositionOnCanvas(canvas, from, orientation, ret);
        return ret;
    }

    // maps the bearing and altitude difference to this object onto canvas coordinates
    protected void getGeoRelatedPositionOnCanvas(Canvas canvas, Location from, Orientation orientation, float[] dest) {
        double POINT_X = 0.0D;
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        double egoLon = from.getLongitude();
        double egoLat = from.getLatitude();
        double egoAlt = from.getAltitude();
        double lon = this.getLocation().getLongitude();
        double lat = this.getLocation().getLatitude();
        double alt = this.getLocation().getAltitude();
        double deltaLon = lon * 1000.0D - egoLon * 1000.0D;
        double deltaLat = lat * 1000.0D - egoLat * 1000.0D;
        // If either delta is NaN, dest and the visibility flag keep their previous values.
        if (!Double.isNaN(deltaLon) && !Double.isNaN(deltaLat)) {
            // At the observer's exact latitude and longitude POINT_X stays 0, centering the object
            // horizontally.
            if (deltaLon != 0.0D || deltaLat != 0.0D) {
                double azimuth = orientation.getAzimuth();
                double angle = this.angleFromTriangleSides(deltaLon, deltaLat);
                // Angle offset, taken within ±π, over half the view angle, times half the width.
                // Example: width 800, offset 0.1 rad, 35° view gives 40 / 0.3054 ≈ 131 px.
                POINT_X = Math.IEEEremainder(azimuth - angle, 2.0D * this.PI) * width / 2.0D
                        / (this.defaultHorizontalViewAngle / 2.0D);
            }

            double pitch = orientation.getPitch();
            double POINT_Y;
            // A zero altitude skips the elevation correction and uses pitch alone. Example: pitch
            // 0, object 4 m above at 3 m ground distance, height 600: pitch becomes 0.927, POINT_Y
            // = 0.927 × 300 / 0.3927 ≈ 708, so dest[1] ≈ -408 and the object is off screen.
            if (alt != 0.0D) {
                if (egoAlt != alt) {
                    pitch -= this.altitudeAngle(from.distanceTo(this.location), alt - egoAlt);
                }

                POINT_Y = pitch * height / 2.0D;
                POINT_Y /= this.defaultVerticalViewAngle / 2.0D;
            } else {
                POINT_Y = pitch * height / 2.0D;
                POINT_Y /= this.defaultVerticalViewAngle / 2.0D;
            }

            // Offsets are subtracted from the canvas center, so positive POINT_X moves left and
            // positive POINT_Y moves up.
            dest[0] = (float) (width / 2.0F - POINT_X);
            dest[1] = (float) (height / 2.0F - POINT_Y);
            // Bounds are strict at zero: a point at x=0 or y=0 counts as off screen.
            if (dest[0] > 0.0F && dest[0] <= width && dest[1] > 0.0F && dest[1] <= height) {
                this.visible = true;
            } else {
                this.visible = false;
            }
        }

    }

    protected void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public int getTouchState() {
        return this.touchState;
    }

    /**
     * Returns true when the event is consumed. While released, only an event inside the listener's
     * bounds starts a press; while pressed, every event is forwarded wherever it lands, and
     * ACTION_UP returns to released before that last event is forwarded. With no listener nothing
     * is consumed.
     */
    public boolean handleClick(MotionEvent event) {
        if (this.onTouchListener != null) {
            if (this.touchState == RELEASED) {
                Rect bounds = this.onTouchListener.getBounds();
                if (bounds.contains((int) event.getX(), (int) event.getY())) {
                    this.onTouchListener.onTouch(event);
                    this.touchState = PRESSED;
                    return true;
                }
            } else if (this.touchState == PRESSED) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.touchState = RELEASED;
                }

                this.onTouchListener.onTouch(event);
                return true;
            }
        }

        return false;
    }

    public abstract void draw(Canvas canvas, Location curLocation, Orientation orientation, float maxDistance, boolean debugMode);

    public boolean isVisibleOnScreen() {
        return this.visible;
    }

    public boolean isVisibleOnRadar() {
        return this.visibleOnRadar;
    }

    public void setIsVisibleOnRadar(boolean visibleOnRadar) {
        this.visibleOnRadar = visibleOnRadar;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Takes degrees and stores radians; values not strictly between 20 and 80 are ignored, keeping
     * the previous angle.
     */
    public void setDefaultHorizontalViewAngle(float horizontalViewAngle) {
        if (horizontalViewAngle > 20.0F && horizontalViewAngle < 80.0F) {
            this.defaultHorizontalViewAngle = Math.toRadians(horizontalViewAngle);
        }

    }

    public double getDefaultHorizontalViewAngle() {
        return this.defaultHorizontalViewAngle;
    }

    public void setDefaultVerticalViewAngle(float verticalViewAngle) {
        if (verticalViewAngle > 20.0F && verticalViewAngle < 80.0F) {
            this.defaultVerticalViewAngle = Math.toRadians(verticalViewAngle);
        }

    }

    public double getDefaultVerticalViewAngle() {
        return this.defaultVerticalViewAngle;
    }
}
