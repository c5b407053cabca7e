package com.norrovio.android.ar;

import android.location.Location;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.norrovio.android.ar.ego.Locator;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.ar.views.CameraView;
import com.norrovio.android.ar.views.DrawView;

import java.util.ArrayList;

/**
 * Full-screen AR screen that shows the camera preview with a DrawView overlay and feeds location
 * and orientation into that overlay through a Locator. Sensors and location updates run only
 * between onResume and onPause.
 */
public class AugmentedRealityActivity extends FragmentActivity {
	private static int countMain = 0;

	private DrawView drawView;
	private CameraView camView;
	private Locator locator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because a window feature
		// cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ar);
		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// drawView and camView
		drawView = findViewById(R.id.drawView);
		// The Locator is built after drawView is looked up, because it pushes every location and
		// sensor update straight into that view.
		camView = findViewById(R.id.cameraView);
		// locate
		locator = new Locator(this.getApplicationContext(), drawView);
	}

	/**
	 * Preview and listeners start after super.onResume and stop before super.onPause, so they
	 * never run while the activity is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (camView != null) {
			camView.startPreview();
		}
		locator.setListenerActive(true);
	}

	@Override
	protected void onPause() {
        if (camView != null) {
            camView.stopPreview();
        }
        locator.setListenerActive(false);

        super.onPause();
	}

	/**
	 * After destroyInstance the Locator has no managers left, so it is dropped here. Any later
	 * call into it would fail.
	 */
	@Override
	protected void onDestroy() {
        locator.destroyInstance();
        locator = null;
        super.onDestroy();
	}

	/**
     * Sets new available objects to be drawn
     *
     * @param dr_objs a new List of objects
     */
    public void setAvailableObjects(ArrayList<DrawableObject> dr_objs) {
		drawView.setAvailableObjects(dr_objs);
	}

	/**
	 * Sets a new draw distance the maximum distance where a object will be
	 * drawn off the actual location
	 *
	 * @param in_km
	 *            a new draw distance in kilometers
	 */
	public void setDrawDistance(float in_km) {
		drawView.setDrawDistance(in_km);
	}

	/**
	 * Enables or disables the drawing of a radar
	 *
	 * @param on
	 *            if true the radar will be drawn, if false the radar will not
	 *            drawn
	 */
	public void setRadarVisibility(boolean on) {
		drawView.setRadarVisibility(on);
	}

	/**
	 * Sets whether available objects are sorted by distance to the user
	 *
	 * @param in_bool
	 *            if true: sort the objects by distance from the user, if false
	 *            sort the objects normal
	 */
	public void setSortAvailableObjectsByDistance(boolean in_bool) {
		drawView.setSortAvailableObjectsByDistance(in_bool);
	}

	/**
	 * Sets the radar background image
	 *
	 * @param in_dr_obj
	 *            the background image
	 */
	public void setRadarDrawableObject(DrawableObject in_dr_obj) {
		drawView.setRadar(in_dr_obj);
	}

	/**
	 * Sets the navigation arrows
	 *
	 * @param in_dr_obj
	 *            the navigation image
	 */
	public void setNavigationDrawableObject(DrawableObject in_dr_obj) {
		drawView.setNavigationDrawable(in_dr_obj);
	}

	/**
	 * Sets the minimum accurancy a location needs to be treated as accurate
	 *
	 * @param minAccuracy minimum accurancy
	 */
	public void setMinAccurancy(long minAccuracy) {
		// The value is in meters and is compared with Location.getAccuracy. Smaller values make
		// fewer fixes count as accurate.
		locator.setMinAccurancy(minAccuracy);
	}

	/**
	 * Turns on navigation to the given location using the object set by calling
	 * setNavigationDrawableObject
	 *
	 * @param location location to navigate to
	 */
	public void activateNavigation(Location location) {
		drawView.activateNavigation(location);
	}

	/**
	 * Returns the horizontal aperture angle of the camera
	 *
	 */
	public float getHva() {
        return camView.getHorizontalViewAngle();
	}

	/**
	 * Returns the vertical aperture angle of the camera
	 *
	 */
	public float getVva() {
	    return camView.getVerticalViewAngle();
    }

	/**
	 * Set a fix location, it is given to the locator
	 * 
	 */
	public void setFixLocation(boolean isFixLocation, Location fixLocation) {
		// The null check turns this into a no-op once onDestroy has run.
		if (locator != null) {
			this.locator.setFixLocation(isFixLocation, fixLocation);
		}
	}
}
