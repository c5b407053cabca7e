package com.norrovio.android.ar.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import com.norrovio.android.ar.ego.Orientation;

/**
 * Bitmap drawn at the projected position, scaled down linearly with distance and rotated with
 * device roll.
 */
public class ImageObject extends DrawableObject {
	private static final float MAX_DISTANCE = 60.0f;
	private static final float MIN_DISTANCE = 1.0f;

	private static final float SCALE_FACTOR_AT_MIN_DISTANCE = 1.0f;
	private static final float SCALE_FACTOR_AT_MAX_DISTANCE = 0.2f;

	private float[] mCoords;

	// calculate a line from SCALE_FACTOR_AT_MAX_DISTANCE to 
	// SCALE_FACTOR_AT_MIN_DISTANCE	between MIN_DISTANCE and MAX_DISTANCE
	private static float slope = (SCALE_FACTOR_AT_MIN_DISTANCE 
			- SCALE_FACTOR_AT_MAX_DISTANCE)
			/ (MIN_DISTANCE - MAX_DISTANCE);

	/**
	 * slope = 0.8 / -59 ≈ -0.01356 and offset ≈ 1.0136, so 1 m gives 1.0 and 60 m gives 0.2. The
	 * factor reaches 0 at about 74.7 m.
	 */
	private static float offset = SCALE_FACTOR_AT_MIN_DISTANCE - (slope * MIN_DISTANCE);

	private BitmapDrawable bitmap = null;

	public ImageObject(Context context, int resId) {
		if (bitmap == null) {
			bitmap = (BitmapDrawable)context.getResources().getDrawable(resId);
		}

		mCoords = new float[2];
	}

	@Override
	public void draw(Canvas canvas, Location curLocation, Orientation orientation, 
			float maxDistance, boolean debugMode) {
		float distance = curLocation.distanceTo(getLocation());
		// Must run before isVisibleOnScreen below, because this call updates the visibility flag.
		// It reuses mCoords to avoid a per-frame allocation.
		getGeoRelatedPositionOnCanvas(canvas, curLocation, orientation, mCoords);

		float roll =  - (orientation.getRoll() * 180);  

		float centerX = canvas.getWidth() / 2;
		float centerY = canvas.getHeight() / 2;

		if (isVisibleOnScreen()) {
			float scaleFactor;

			// calculate a linear function based on scale factor at min and max distance
			// for the distance between min distance and max distance
			scaleFactor = offset + (slope * distance);

			// clamp non-positive scale factors depending on which half of the distance range we are in
			if (distance > (MAX_DISTANCE - MIN_DISTANCE) / 2.0f) {
				// Between 60 m and about 74.7 m the factor drops below 0.2 but stays positive, so
				// it is not replaced.
				if (scaleFactor <= 0) {
					scaleFactor = SCALE_FACTOR_AT_MAX_DISTANCE;
				}
			} else {
				if (scaleFactor <= 0) {
					scaleFactor = 1f;
				}
			}

			// save/restore keeps the rotation and scale from affecting anything drawn afterward.
			canvas.save();
			canvas.rotate(roll, centerX, centerY);

			// scale the image down
			canvas.scale(scaleFactor, scaleFactor, mCoords[0], mCoords[1]);  
			// Intrinsic sizes are int, so the halving is integer division.
			float centeredX = mCoords[0] - (bitmap.getIntrinsicWidth() / 2);
			float centeredY = mCoords[1] - (bitmap.getIntrinsicHeight() / 2);

			canvas.drawBitmap(
					bitmap.getBitmap(), 
					centeredX, 
					centeredY, 
					null
			);

			canvas.restore();
		}
	}
}
