package com.norrovio.android.ar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norrovio.android.ar.ego.Orientation;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.ar.objects.NavigationArrow;
import com.norrovio.android.ar.objects.RadarObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** A transparent overlay that draws the AR objects, the radar and the navigation arrow */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback {

	/** The geographic location of the user */
	private Location currEgoLocation;

	/** The orientation of the user */
	private Orientation currEgoOrientation;

	/** A list of the DrawAbleObjects being represented */
	private ArrayList<DrawableObject> objectsToDraw = new ArrayList<DrawableObject>();

	/** The radar object */
	private DrawableObject radar;

	/**
	 * The maximum distance from the user the objects should be diplayed at
	 */
	private float drawDistance = 5000.0f;

	/** Whether the radar is drawn (on top of the DrawAbleObjects) */
	private boolean radarVisible = true;

	private boolean orderBy = false;

	private boolean isAccurate = false;

	/** arrow */
	private DrawableObject arrow;

	private Comparator<DrawableObject> objectsToDrawDistanceComparator = new Comparator<DrawableObject>() {
		@Override
		public int compare(DrawableObject o1, DrawableObject o2) {
			float l1Distance = (o1.getLocation() != null) ? currEgoLocation
					.distanceTo(o1.getLocation()) : 0;
			float l2Distance = (o2.getLocation() != null) ? currEgoLocation
					.distanceTo(o2.getLocation()) : 0;
			// The arguments are swapped, so the order is farthest first and nearer objects are
			// drawn later, on top. Objects without a location count as distance 0 and go last.
			// currEgoLocation must be non-null, and updateView only sorts when it is.
			return Float.compare(l2Distance, l1Distance);
		}
	};

	public DrawView(Context context) {
		super(context);
		initView(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// SurfaceView skips onDraw by default; this turns it back on.
		this.setWillNotDraw(false);

		// add radar
		radar = new RadarObject(context);

		// Together with the transparent format below, this keeps the overlay above other surfaces
		// in the window while they stay visible through it.
		this.setZOrderOnTop(true);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// An object whose getTouchState() is PRESSED takes the event alone, and its result is
				// returned. Otherwise the objects are offered the event in list order until one
				// consumes it.
				for (DrawableObject obj : objectsToDraw) {
					if (obj.getTouchState() == DrawableObject.PRESSED)
						return obj.handleClick(event);
				}

				for (DrawableObject obj : objectsToDraw) {
					if (obj.handleClick(event))
						return true;
				}

				return false;
			}

		});

	}

	/**
	 * Updates the ego location and orientation used to draw the objects
	 * 
	 * @param currentEgoLocation
	 *            the current geographic location of the user to be represented
	 * @param currentEgoOrientation
	 *            the current orientation of the user
	 * @param isAccurate
	 *            whether the current data is accurate
	 */
	public void updateView(Location currentEgoLocation,
			Orientation currentEgoOrientation, boolean isAccurate) {
		this.currEgoLocation = currentEgoLocation;
		this.currEgoOrientation = currentEgoOrientation;
		this.isAccurate = isAccurate;

		// Sorting reorders, in place, the same list handed to setAvailableObjects and to the
		// radar.
		if (orderBy == true && currentEgoLocation != null)
			Collections.sort(objectsToDraw, objectsToDrawDistanceComparator);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Log.d("test", "onDraw");
		// Nothing is drawn until updateView has supplied both a location and an orientation.
		if (canvas != null && currEgoOrientation != null
				&& currEgoLocation != null) {

			// overwrite previous content
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// draw each drawable object
			for (int index = 0; index < objectsToDraw.size(); index++) {
				// Draw order sets stacking: objects first, then the radar, then the arrow on top.
				objectsToDraw.get(index).draw(canvas, currEgoLocation,
						currEgoOrientation, drawDistance, isAccurate);
			}

			// draw the radar
			if (radarVisible)
				this.radar.draw(canvas, currEgoLocation, currEgoOrientation,
						drawDistance, isAccurate);

			// draw arrow
			if (arrow != null)
				arrow.draw(canvas, currEgoLocation, currEgoOrientation,
						drawDistance, isAccurate);

			super.onDraw(canvas);
		}

	}

	/**
	 * Sets the associated radar object
	 * 
	 * @param radar
	 *            a radar object
	 */
	public void setRadar(DrawableObject radar) {
		// A radar set here gets no object list until setAvailableObjects is called again.
		this.radar = radar;
	}

	/**
	 * Sets all the objects to be drawn
	 */
	public void setAvailableObjects(ArrayList<DrawableObject> drawableObjects) {
		// The list is kept by reference, so changes the caller makes to it show up on the next
		// draw.
		this.objectsToDraw = drawableObjects;
		radar.setObjectList(drawableObjects);
	}

	/**
	 * Sets the maximum radious from the user to draw points at
	 * 
	 * @param drawDistanceInMeters
	 *            a float representing the distance in meters from the user
	 */
	public void setDrawDistance(float drawDistanceInMeters) {
		// In meters, with a default of 5000, and passed unchanged to every draw call.
		drawDistance = drawDistanceInMeters;
	}

	/**
	 * Sets the radar visible or not.
	 * 
	 * @param visible
	 *            boolean
	 */
	public void setRadarVisibility(boolean visible) {
		radarVisible = visible;
	}

	public void setSortAvailableObjectsByDistance(boolean active) {
		orderBy = active;
	}

	public void activateNavigation(Location destination) {
		// This replaces any drawable given to setNavigationDrawable, and deactivateNavigation
		// removes either one.
		arrow = new NavigationArrow(getContext(), destination);
	}

	public void setNavigationDrawable(DrawableObject navigationDrawable) {
		arrow = navigationDrawable;
	}

	public void deactivateNavigation() {
		arrow = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
