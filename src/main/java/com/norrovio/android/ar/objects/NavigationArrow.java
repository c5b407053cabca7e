/*
 * Draws a filled arrow that points toward a fixed reference location, tilted in 3D with
 * android.graphics.Camera according to pitch and turned by the bearing difference to the target.
 * draw stores the observer's location and orientation in fields before getRotation reads them, so
 * getRotation only works after draw has set them. While pitch is within ±1 the arrow is moved to
 * the screen edge chosen by roll, and the path is rebuilt because it holds absolute coordinates.
 */
package com.norrovio.android.ar.objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.TypedValue;

import com.norrovio.android.ar.ego.Orientation;

public class NavigationArrow extends DrawableObject {
	private Paint mPaint;
	private Path mArrow;
	private float pos_x = 100;
	private float pos_y = 100;
	private Camera mCam;
	private Matrix mTransMat;
	private int mColor;
	private Location egoLocation;
	private Location referenceLocation;
	private Orientation egoOrientation;

	public NavigationArrow(Context context, Location location) {
		init(context, location, Color.argb(150, 65, 105, 225));
	}

	public NavigationArrow(Context context, Location location, int color) {
		init(context, location, color);
	}

	private void init(Context context, Location location, int color) {
		referenceLocation = location;
		mColor = color;
		Resources r = context.getResources();
		pos_x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pos_x, r.getDisplayMetrics());
		pos_y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pos_y, r.getDisplayMetrics());

		mPaint = new Paint();
		// enable anti-aliasing
		mPaint.setAntiAlias(true);
		// create an empty camera
		mCam = new Camera();
		// create a matrix
		mTransMat = new Matrix();
		// create the path for the arrow

		mArrow = getArrow();
	}

	@Override
	public void draw(Canvas canvas, Location curLocation, Orientation orientation, 
			float maxDistance, boolean debugMode) {

		egoLocation = curLocation;
		egoOrientation = orientation;

		float pitch = orientation.getPitch();
		// Pitch 0 gives 70° of tilt and pitch π/2 gives 20°; pitch π/4 gives 45°, and negative
		// pitch is clamped to 70.
		float tiltFactor = (float)(70 - 50 * pitch / (Math.PI / 2));

		// limit the tilt to 70 degrees
		if (tiltFactor > 70) {
			tiltFactor = 70;
		}
		float rotationFactor = getRotation();

		canvas.save();

		float roll =  - (orientation.getRoll() * 180);  
		roll -= 90;  

		// A roll of exactly 45 matches no branch, leaving the previous position.
		if (pitch > -1 && pitch < 1) {
			// move arrow near the screen edge matching the current roll
			if (roll > 45 || roll < -255) {
				pos_y = canvas.getHeight() / 2;
				pos_x = 100;
			} else if (roll < -135) {
				pos_x = canvas.getWidth() / 2;
				pos_y = 100;
			} else if (roll < -45) {
				pos_x = canvas.getWidth() - 100;
				pos_y = canvas.getHeight() / 2;
			} else if (roll < 45) {
				pos_x = canvas.getWidth() / 2;
				pos_y = canvas.getHeight() - 100;				
			}
			mArrow = getArrow();
		}

		canvas.rotate(roll, pos_x, pos_y);

		// Saved and restored around each frame so camera rotations do not accumulate across calls.
		mCam.save();
		mCam.rotateX(tiltFactor);
		mCam.rotateZ(rotationFactor);
		mCam.getMatrix(mTransMat);

		// Shifting before and after the camera matrix makes the tilt and turn pivot on the arrow
		// position rather than the canvas origin.
		mTransMat.preTranslate( - pos_x,  - pos_y); 
		mTransMat.postTranslate(pos_x, pos_y); 
		canvas.concat(mTransMat);
		mCam.restore();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		canvas.drawPath(mArrow, mPaint);
		// The fill is drawn after the white stroke, so it covers the inner half of the outline.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawPath(mArrow, mPaint);
		canvas.restore();
	}

	/**
	 * Builds the path at the current position: in init, and in draw whenever the position is
	 * updated. Its head is 100 wide and 50 tall, pointing toward negative y, and its shaft is 40
	 * wide and 60 long.
	 */
	private Path getArrow() {
		Path path = new Path();

		path.moveTo(pos_x - 50, pos_y);
		path.lineTo(pos_x, pos_y - 50);
		path.lineTo(pos_x + 50, pos_y);
		path.lineTo(pos_x + 20, pos_y);
		path.lineTo(pos_x + 20, pos_y + 60);
		path.lineTo(pos_x - 20, pos_y + 60);
		path.lineTo(pos_x - 20, pos_y);
		path.lineTo(pos_x - 50, pos_y);
		path.close();

		return path;
	}

	/**
	 * Bearing offset in degrees, not wrapped, so values can exceed ±180; e.g. an azimuth minus
	 * angle of π/2 gives 90. At the same position it returns 0.
	 */
	private float getRotation() {
		
		float POINT_X = 0;

		double egoLon = egoLocation.getLongitude();
		double egoLat = egoLocation.getLatitude();

		double lon = referenceLocation.getLongitude();
		double lat = referenceLocation.getLatitude();

		double deltaLon = lon * 1000 - egoLon * 1000;
		double deltaLat = lat * 1000 - egoLat * 1000;

		if (deltaLon != 0 || deltaLat != 0) {
			double azimuth = egoOrientation.getAzimuth();
			double angle = angleFromTriangleSides(deltaLon, deltaLat);
			
			POINT_X = (float)((180 * (azimuth - angle)) / Math.PI);
		}
		
		return POINT_X;
	}
}
