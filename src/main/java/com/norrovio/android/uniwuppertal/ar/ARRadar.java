/*
 * Draws a radar overlay onto a canvas: three shaded rings with thin outlines, a 45° view wedge
 * pointing straight up, a direction arrow at the centre, and one dot for each object in the
 * inherited objectList that lies within maxDistance and is visible on the radar. Each dot's place
 * comes from getGeoRelatedPositionOnRadar, which scales the object's distance to the radar radius
 * and turns the angle between the device azimuth and the object's direction into x/y offsets from
 * the centre. The constructor fixes every size in pixels from dip values, so draw only reads them.
 */
package com.norrovio.android.uniwuppertal.ar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.norrovio.android.ar.ego.Orientation;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

import de.uniwuppertal.campusapp.R;

public class ARRadar extends DrawableObject {

    /**
     * These are static, so each new radar overwrites them for every instance. px6 is half the side
     * of each dot, and px1 is the width of the outline stroke.
     */
    private static float px6, px1;
    private static final double DEFAULT_HORIZONTAL_VIEW_ANGLE = Math.toRadians(45);
    private Drawable arrow;
    private Drawable point;
    private int radarX;
    private int radarY;
    private int radarRadius;
    private Paint mPaint;

    public ARRadar(final Context context) {
        final Resources resources = context.getResources();
        px6 = MeasurementUtils.pxFromDip(6, resources);
        px1 = MeasurementUtils.pxFromDip(1, resources);
        // The radar centre sits 66 dp right of and 122 dp below the canvas origin, and its outer
        // radius is 50 dp.
        radarX = (int) MeasurementUtils.pxFromDip(66, resources);
        radarY = (int) MeasurementUtils.pxFromDip(122, resources);
        arrow = ContextCompat.getDrawable(context, R.drawable.arrow);
        point = ContextCompat.getDrawable(context, R.drawable.point);
        radarRadius =(int) MeasurementUtils.pxFromDip(50, resources);
        // The arrow box is off-centre, running from -5 to +8 dp horizontally and from -5 to +4 dp
        // vertically around the centre. Its bounds are set once here and reused by every draw.
        arrow.setBounds(
                (int)(radarX - MeasurementUtils.pxFromDip(5, resources)),
                (int)(radarY - MeasurementUtils.pxFromDip(5, resources)),
                (int)(radarX + MeasurementUtils.pxFromDip(8, resources)),
                (int)(radarY + MeasurementUtils.pxFromDip(4, resources)));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
    
    private float[] getGeoRelatedPositionOnRadar(
        final Location currentLocation,
        final Location location,
        final Orientation orientation,
        final float maxDistance
    ) {
        float[] position = new float[2];
        final double currentLongitude = currentLocation.getLongitude();
        final double currentLatitude = currentLocation.getLatitude();
        final double longitude = location.getLongitude();
        final double latitude = location.getLatitude();
        // scaled coordinate differences relative to the current location
        double relativeLongitude = longitude * 1000 - currentLongitude * 1000; // positive or negative
        double relativeLatitude = latitude * 1000 - currentLatitude * 1000; // positive or negative
        final double distance = currentLocation.distanceTo(location);
        // Distance is mapped linearly onto the radius. For example, with a 100 px radius, an
        // object 250 m away and maxDistance 500 sits 50 px from the centre.
        final double radarDistance = radarRadius * distance / maxDistance;
        position[0] = radarX;
        position[1] = radarY;
        // An object at exactly the current coordinates keeps the centre position set above.
        if (relativeLongitude != 0d || relativeLatitude != 0d) {
            final double azimuth = orientation.getAzimuth();
            // This angle is compared against multiples of π below, so the azimuth must be in
            // radians; it is taken within ±π.
            double tempAngle = Math.IEEEremainder(azimuth - angleFromTriangleSides(relativeLongitude, relativeLatitude), 2 * Math.PI);
            // x is the sine of the angle folded into one quadrant, and y is the remaining leg, so
            // x² + y² always equals radarDistance². For tempAngle = π/6 and radarDistance 50, x =
            // 25 and y ≈ 43.3; the final branch puts the dot at (radarX - 25, radarY - 43.3).
            double x = Math.sin(Math.abs(tempAngle % (Math.PI / 2))) * radarDistance;
            double y = Math.sqrt(radarDistance * radarDistance - x * x);
            if (tempAngle < 0) {
                if (tempAngle < -Math.PI / 2 && tempAngle > -Math.PI) {
                    position[0] = radarX + (float) y;
                    position[1] = radarY + (float) x;
                } else if (tempAngle < -Math.PI) {
                    position[0] = radarX - (float) x;
                    position[1] = radarY + (float) y;
                } else {
                    position[0] = radarX + (float) x;
                    position[1] = radarY - (float) y;
                }
            } else {
                if (tempAngle > Math.PI / 2 && tempAngle < Math.PI) {
                    position[0] = radarX - (float) y;
                    position[1] = radarY + (float) x;
                } else if (tempAngle > Math.PI) {
                    position[0] = radarX + (float) x;
                    position[1] = radarY + (float) y;
                } else {
                    position[0] = radarX - (float) x;
                    position[1] = radarY - (float) y;
                }
            }
        }
        return position;
    }

    @Override
    public void draw(
        final Canvas canvas,
        final Location currentLocation,
        final Orientation orientation,
        final float maxDistance,
        final boolean forceUpdate
    ) {
        /* DRAW RADAR */
        mPaint.setStyle(Paint.Style.STROKE);
        // Each band is drawn as one thick stroke centred at radius minus a sixth of it, so it
        // fills roughly the outer third of its circle. With radius 100, the stroke is 35 px wide
        // and centred at 84, so the band covers about 66.5 to 101.5.
        mPaint.setStrokeWidth((radarRadius / 3) + 2);
        mPaint.setARGB(127, 136, 185, 23);
        canvas.drawCircle(radarX, radarY, radarRadius - radarRadius / 6, mPaint);
        mPaint.setARGB(178, 136, 185, 23);
        canvas.drawCircle(radarX, radarY, radarRadius * 0.66f - radarRadius / 6, mPaint);
        mPaint.setARGB(204, 136, 185, 23);
        canvas.drawCircle(radarX, radarY, radarRadius * 0.33f - radarRadius / 6, mPaint);
        mPaint.setColor(Color.argb(127, 255, 255, 255));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(px1);
        canvas.drawCircle(radarX, radarY, radarRadius, mPaint);
        canvas.drawCircle(radarX, radarY, radarRadius * 0.66f, mPaint);
        canvas.drawCircle(radarX, radarY, radarRadius * 0.33f, mPaint);
        canvas.save();
        // The wedge and arrow are drawn in a frame turned 90° clockwise around the centre. restore
        // comes before the dots, so the dots are not rotated.
        canvas.rotate(90f, radarX, radarY);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(50, 255, 255, 255));
        final RectF radarRect = new RectF(radarX - radarRadius, radarY - radarRadius, radarX + radarRadius, radarY + radarRadius);
        double horizontalViewAngle = DEFAULT_HORIZONTAL_VIEW_ANGLE;
        // Here startAngle = -225 + 22.5 = -202.5 and the sweep is 45, which spans -202.5 to
        // -157.5. After the 90° turn this becomes -112.5 to -67.5, centred on -90, which is
        // straight up.
        float startAngle = -225f - (float) Math.toDegrees(-horizontalViewAngle / 2d);
        canvas.drawArc(radarRect, startAngle, (float) Math.toDegrees(horizontalViewAngle), true, mPaint);
        arrow.draw(canvas);
        canvas.restore();
        /* END OF DRAWING RADAR */
        canvas.save();
        mPaint.setColor(Color.LTGRAY);
        for (final DrawableObject object : objectList) {
            // Objects beyond maxDistance are skipped, which also keeps radarDistance at or below
            // radarRadius.
            if (maxDistance >= currentLocation.distanceTo(object.getLocation()) && object.isVisibleOnRadar()) {
                final float[] position = getGeoRelatedPositionOnRadar(
                    currentLocation,
                    object.getLocation(),
                    orientation,
                    maxDistance
                );
                // Each dot is a 12 dp square centred on its computed position.
                point.setBounds(
                    (int)(position[0] - px6),
                    (int)(position[1] - px6),
                    (int)(position[0] + px6),
                    (int)(position[1] + px6)
                );
                point.draw(canvas);
            }
        }
        canvas.restore();
    }

}
