/*
 * Draws a title in a rounded box at the object's projected position, with its distance in
 * kilometres underneath, rotating around the screen center by the roll.
 */
package com.norrovio.android.ar.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import com.norrovio.android.ar.ego.Orientation;

public class TextObject extends DrawableObject {

	private String title = "";

	public TextObject(String _title) {
		title = _title;
	}

	@Override
	public void draw(Canvas canvas, Location curLocation, Orientation orientation,
			float maxDistance, boolean debugMode) {
		Paint textPaint;
		float textWidth;

		float distance = curLocation.distanceTo(getLocation());
		
		// Returning early skips the projection, so the on-screen flag keeps its earlier value.
		if (distance > maxDistance) {
			return;
		}

		// Drawn wherever the projection lands, even off screen, since the visibility flag is not
		// checked.
		float[] coords = getGeoRelatedPositionOnCanvas(canvas, curLocation, orientation);

		textPaint = new Paint();
		textPaint.setTextSize(16);
		textPaint.setAntiAlias(true);
		textWidth = textPaint.measureText(title);

		canvas.save();

		float roll =  - (orientation.getRoll() * 180);  
		roll -= 90;

		canvas.rotate(roll, canvas.getWidth() / 2, canvas.getHeight() / 2);

		RectF rect = new RectF(
				coords[0] - (textWidth / 2) - 10, 
				coords[1] - 30, 
				coords[0] + (textWidth / 2) + 10, 
				coords[1] + 30
		);

		// draw rect
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.argb(150, 65, 105, 225));
		canvas.drawRoundRect(rect, 10, 10, textPaint);

		// draw outline
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(3);
		textPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, 10, 10, textPaint);

		// draw text
		textPaint.setStrokeWidth(0);
		// The title's baseline is the projected point; the distance rounds to whole metres before
		// dividing, so 1234.6 m shows as 1.235 KM.
		canvas.drawText(title, coords[0] - (textWidth / 2), coords[1], textPaint);

		// draw distance
		canvas.drawText((Math.round(distance))/1000f+" KM", coords[0]-30, coords[1]+20, textPaint);
	
		canvas.restore();
	}
}
