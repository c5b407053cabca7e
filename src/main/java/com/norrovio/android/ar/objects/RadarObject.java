/*
 * Draws a radar disc near the top-left corner showing the horizontal view wedge and one dot per
 * object in the shared object list that is marked for the radar and within maxDistance. Each dot
 * sits at a distance from the center scaled so maxDistance reaches the rim, in a direction given
 * by the bearing difference from the azimuth, with objects ahead plotted above the center. The
 * wedge and dots are rotated around the radar center by the roll. Sizes are given in dp and
 * converted to pixels once in init.
 */
package com.norrovio.android.ar.objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.TypedValue;

import com.norrovio.android.ar.ego.Orientation;

public class RadarObject extends DrawableObject {

	private Paint mPaint;
	private float RADAR_X = 60;
	private float RADAR_Y = 60;
	private float RADAR_RADIUS = 50;
	private float POINT_RADIUS = 4;
	private int mRadarColor;

	public RadarObject(Context context) {
		init(context, Color.argb(150, 65, 105, 225));
	}

	public RadarObject(Context context, int color) {
		init(context, color);
	}

	private void init(Context c, int color) {
		// get absolute dimensions
		Resources r = c.getResources();  

		RADAR_X = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				RADAR_X, r.getDisplayMetrics());
		RADAR_Y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				RADAR_Y, r.getDisplayMetrics());
		RADAR_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				RADAR_RADIUS, r.getDisplayMetrics()); 
		POINT_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				POINT_RADIUS, r.getDisplayMetrics());  

		mPaint = new Paint(); 

		mRadarColor = color;
	}

	private float[] getGeoRelatedPositionOnRadar(Location egoLocation, Location objectLocation, 
			Orientation orientation, float maxDistance) {

		float[] POINT_COORDS = new float[2];
		float POINT_X = 0;
		float POINT_Y = 0;

		double egoLon = egoLocation.getLongitude();
		double egoLat = egoLocation.getLatitude();

		double lon = objectLocation.getLongitude();
		double lat = objectLocation.getLatitude();

		double deltaLon = lon * 1000 - egoLon * 1000;
		double deltaLat = lat * 1000 - egoLat * 1000;

		double distance = egoLocation.distanceTo(objectLocation);
		// A pixel distance from the center: radius 50, distance 30, maxDistance 60 gives 25.
		double distancePercent = (RADAR_RADIUS * distance) / maxDistance;
		POINT_X = RADAR_X;
		POINT_Y = RADAR_Y;

		if (deltaLon != 0 || deltaLat != 0) {
			double azimuth = orientation.getAzimuth();
			double angle = angleFromTriangleSides(deltaLon, deltaLat);
			// Moves the bearing by whole turns so that azimuth - angle lies within ±π.
			angle = azimuth - Math.IEEEremainder(azimuth - angle, 2 * Math.PI);

			// absAngle is the angle within its quadrant, lX its sideways and lY its forward share
			// of the radius. Example with radius 25 and a difference of 0.3: lX ≈ 7.4, lY ≈ 23.9,
			// and the final branch places the dot up and to the left.
			double absAngle = Math.abs(azimuth - angle) % (Math.PI / 2);
			double lX = Math.sin(absAngle) * distancePercent;
			double lY = Math.sqrt((distancePercent * distancePercent) - (lX * lX));

			// A negative difference puts the object to the right, a positive one to the left;
			// magnitudes past π/2 plot below the center.
			if ((azimuth - angle) < 0) {
				if ((azimuth - angle) < -Math.PI / 2 && (azimuth - angle) > -Math.PI) {
					POINT_X = RADAR_X + (float)lY;
					POINT_Y = RADAR_Y + (float)lX;	
				} else if((azimuth - angle) < -Math.PI) {
					POINT_X = RADAR_X + -(float)lX;
					POINT_Y = RADAR_Y + (float)lY;	
				} else {
					POINT_X = RADAR_X + (float)lX;
					POINT_Y = RADAR_Y + -(float)lY;
				}				
			} else {
				if ((azimuth - angle) > Math.PI / 2 && (azimuth - angle) < Math.PI) {
					POINT_X = RADAR_X + -(float)lY;
					POINT_Y = RADAR_Y + (float)lX;
				} else if((azimuth - angle) > Math.PI) {
					POINT_X = RADAR_X + (float)lX;
					POINT_Y = RADAR_Y + (float)lY;
				} else {
					POINT_X = RADAR_X + -(float)lX;
					POINT_Y = RADAR_Y + -(float)lY;						
				}					
			}
		}

		POINT_COORDS[0] = POINT_X;
		POINT_COORDS[1] = POINT_Y;

		return POINT_COORDS;
	}

	@Override
	public void draw(Canvas canvas, Location curLocation, Orientation orientation, float maxDistance, 
			boolean debugMode) {

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRadarColor);
		canvas.drawCircle(RADAR_X, RADAR_Y, RADAR_RADIUS, mPaint);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(RADAR_X, RADAR_Y, RADAR_RADIUS, mPaint);

		canvas.save();

		float roll =  - (orientation.getRoll() * 180);  
		roll -= 90;

		canvas.rotate(roll, RADAR_X, RADAR_Y);

		// View-wedge edges at ± half the horizontal view angle from straight up; 35° and radius 50
		// give a ≈ 15.0, b ≈ 47.7.
		double a = Math.sin(getDefaultHorizontalViewAngle() / 2) * RADAR_RADIUS;
		double b = Math.sqrt(RADAR_RADIUS * RADAR_RADIUS - a * a);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(RADAR_X, RADAR_Y, RADAR_X + (float)a, RADAR_Y - (float)b, mPaint);
		canvas.drawLine(RADAR_X, RADAR_Y, RADAR_X - (float)a, RADAR_Y - (float)b, mPaint);

		mPaint.setColor(Color.LTGRAY);

		// The list is empty unless setObjectList was called, in which case only the background,
		// outline and wedge appear.
		for(DrawableObject object : objectList) {
			if (object.isVisibleOnRadar() && maxDistance >= curLocation.distanceTo(object.getLocation())) {
				float[] coords = getGeoRelatedPositionOnRadar(
						curLocation, object.getLocation(), orientation, maxDistance);

				canvas.drawCircle(coords[0], coords[1], POINT_RADIUS, mPaint);
			}    	
		}
		canvas.restore();
	}
}
