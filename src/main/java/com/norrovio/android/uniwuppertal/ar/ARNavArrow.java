/*
 * Draws a tilted arrow near the bottom center of the canvas in pedestrian mode. The arrow turns
 * from the current location toward the location of the object given at construction. Each draw
 * stores the current location and orientation for getRotation. It then rotates the canvas by
 * device roll and a camera by a pitch-derived tilt and the bearing, and draws the arrow filled and
 * then outlined. The anchor point and arrow path are fixed on the first draw from that canvas's
 * size.
 */
package com.norrovio.android.uniwuppertal.ar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import com.norrovio.android.ar.ego.Orientation;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.uniwuppertal.util.MeasurementUtils;

public class ARNavArrow extends DrawableObject {

    /**
     * These sizes are static, so all instances share the values set by the most recent
     * constructor.
     */
    private static float px2;
    private static float px12;
    private static float px25;
    private static float px30;
    private static float px100;
    private Paint mPaint;
    /**
     * -1 marks the anchor as not yet placed; the first draw sets it.
     */
    private int pos_x = -1;
    private int pos_y = -1;
    private Location referenceLocation;
    private Orientation egoOrientation;
    private Location egoLocation;
    private Path arrow;

    public ARNavArrow(Context context, DrawableObject compareObj) {

        this.referenceLocation = compareObj.getLocation();
        Resources res = context.getResources();
        px2 = MeasurementUtils.pxFromDip(2, res);
        px12 = MeasurementUtils.pxFromDip(12, res);
        px25 = MeasurementUtils.pxFromDip(25, res);
        px30 = MeasurementUtils.pxFromDip(30, res);
        px100 = MeasurementUtils.pxFromDip(100, res);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, Location curLocation, Orientation orientation, float maxDistance, boolean pedestrianMode) {
        if(!pedestrianMode)
            return;

        egoLocation = curLocation;
        egoOrientation = orientation;
        Matrix matrix = new Matrix();
        // initialize the camera
        Camera camera = new Camera();
        // Tilt falls from 70 at pitch 0 to 20 at pitch π/2, e.g. 45 at π/4. Negative pitch would
        // give more than 70, so it is clamped.
        float vertAngle = (float) (70.0 - (orientation.getPitch() * 50.0f) / (Math.PI / 2.0));
        if (vertAngle > 70) {
            vertAngle = 70;
        }

        float aniAngle = getRotation();
        canvas.save();

        // At roll 0 this gives -90, which the fixed 90-degree rotation below cancels, leaving the
        // canvas unrotated.
        float rollAngle = -180 * orientation.getRoll() - 90;

        if (pos_y < 0) pos_y = (int) (canvas.getHeight() - px100);
        if (pos_x < 0) pos_x = canvas.getWidth() / 2;
        canvas.rotate(90, pos_x, pos_y);
        canvas.rotate(rollAngle, pos_x, pos_y);

        camera.save();
        camera.rotateX(vertAngle);
        camera.rotateZ(aniAngle);
        camera.getMatrix(matrix);
        // The translations move the camera's pivot to the anchor, so tilt and turn happen around
        // the arrow rather than the canvas origin.
        matrix.preTranslate(-pos_x, -pos_y);
        matrix.postTranslate(pos_x, pos_y);
        canvas.concat(matrix);
        camera.restore();

        // The path uses absolute anchor coordinates, so it is built only once the anchor is known.
        if (arrow == null) {
            arrow = getArrow();
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(204, 136, 185, 23));
        canvas.drawPath(arrow, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(204, 255, 255, 255));
        mPaint.setStrokeWidth(px2);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(arrow, mPaint);

        canvas.restore();
    }

    /**
     * Builds the arrow around the anchor, scaled by 1.3. The triangular head has its tip 32.5dp
     * above the anchor and a base 65dp wide. The stem is 31.2dp wide and extends 39dp below the
     * anchor.
     */
    private Path getArrow() {
        Path path = new Path();
        float scale = 1.3f;
        path.moveTo(pos_x - px25 * scale, pos_y);
        path.lineTo(pos_x, pos_y - px25 * scale);
        path.lineTo(pos_x + px25 * scale, pos_y);
        path.lineTo(pos_x + px12 * scale, pos_y);
        path.lineTo(pos_x + px12 * scale, pos_y + px30 * scale);
        path.lineTo(pos_x - px12 * scale, pos_y + px30 * scale);
        path.lineTo(pos_x - px12 * scale, pos_y);
        path.lineTo(pos_x - px25 * scale, pos_y);
        path.close();

        return path;
    }

    /**
     * Returns the angle in degrees the arrow has to point to.
     *
     * @return  angle in degrees
     */
    private float getRotation() {

        double p1_x = egoLocation.getLongitude();
        double p1_y = egoLocation.getLatitude();
        double p2_x = referenceLocation.getLongitude();
        double p2_y = referenceLocation.getLatitude();

        // Scaling both points by the same factor only enlarges the offset; its direction is
        // unchanged.
        p1_x = p1_x * 1000;
        p1_y = p1_y * 1000;
        p2_x = p2_x * 1000;
        p2_y = p2_y * 1000;
        // offset of the target relative to the own position
        p2_x = p2_x - p1_x;
        p2_y = p2_y - p1_y;

        // When both positions coincide there is no direction, so the arrow is left unturned.
        if (p2_x == 0 && p2_y == 0) {
            return 0;
        }

        // The target's angle is subtracted from the azimuth in radians and converted to degrees,
        // e.g. π/2 becomes 90.
        double rotInRad = egoOrientation.getAzimuth() - angleFromTriangleSides(p2_x, p2_y);
        return (float) ((rotInRad * 180) / Math.PI);
    }
}
