/*
 * Combines device sensors and location providers into a current position and a camera-facing
 * orientation, and pushes both to a DrawView. setListenerActive(true) registers the accelerometer
 * and magnetic sensors plus GPS and network location updates. The two inner listener types then
 * share the fields loc, locationAccurate and orientation, and each callback ends in
 * drawView.updateView. Sensor events rebuild the rotation matrix, low-pass filter the angles and
 * refresh declination for the current loc, while a location given to setFixLocation overrides
 * provider fixes. destroyInstance unregisters and drops the managers, so setListenerActive must
 * not be called afterwards.
 */
package com.norrovio.android.ar.ego;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norrovio.android.ar.views.DrawView;

import java.util.Arrays;

public class Locator {

	private LocationManager gpsLocMan;
	private LocationManager networkLocMan;
	private SensorManager sensMan;

	private ARLocationListener gpsLocationListener;
	private ARLocationListener networkLocationListener;
	private ARSensorListener sensorListener;

	private Sensor gravSensor;
	private Sensor magSensor;

	private Orientation orientation;

	private DrawView drawView;

	/**
	 * Static, so every Locator shares one smoothing factor and the last constructed instance sets
	 * it; larger values follow new readings faster.
	 */
	private static float alpha = 0.1f;

	/**
	 * Limit in meters compared with Location.getAccuracy(); a provider fix counts as accurate only
	 * strictly below it, a cached GPS fix at or below it.
	 */
	private long minAccurancy = 50;

	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];
	/**
	 * Sized 16 for the 4x4 form that getRotationMatrix and remapCoordinateSystem accept;
	 * orientationMat holds azimuth, pitch and roll in radians and also receives the filtered
	 * output.
	 */
	float[] rotationMat = new float[16];
	float[] inclinationMat = new float[16];
	private float[] orientationMat = new float[3];
	private float[] mappedRotationMatrix = new float[16];

	/**
	 * Passed only when listeners are registered, so a changed time or distance takes effect at the
	 * next setListenerActive(true).
	 */
	private int locationUpdateTime = 500;
	private float locationUpdateMeter = 10f;
	private Location loc = null;

	private boolean locationAccurate = false;

	private boolean useFixLocation = false;
	private Location fixLocation = null;

	public Locator(Context con, DrawView view) {
		drawView = view;

		// Gives the sensor listener, which reads loc on every event, a Location object before any
		// provider reports.
		this.loc = new Location("");
		// create managers
		gpsLocMan = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		// Same system service as gpsLocMan; the two differ only in the provider name used when
		// requesting updates.
		networkLocMan = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		sensMan = (SensorManager) con.getSystemService(Context.SENSOR_SERVICE);

		// create listeners
		gpsLocationListener = new ARLocationListener();
		networkLocationListener = new ARLocationListener();
		sensorListener = new ARSensorListener();

		// create sensors orientation
		gravSensor = sensMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magSensor = sensMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		orientation = new Orientation();

		// set smoothe value base on screen density
		DisplayMetrics metrics = con.getResources().getDisplayMetrics();
		int density = metrics.densityDpi;
		// DENSITY_MEDIUM and DENSITY_HIGH give 0.1, DENSITY_XHIGH gives 0.2, and any other
		// density, including higher ones, gives 0.3.
		switch (density) {
		case DisplayMetrics.DENSITY_MEDIUM:
			alpha = 0.1f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			alpha = 0.1f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			alpha = 0.2f;
			break;
		default:
			alpha = 0.3f;
			break;
		}
	}

	public void destroyInstance(){
	    // Unregisters before the managers are nulled; the reverse order would dereference null
	    // managers.
	    setListenerActive(false);
	    gpsLocMan = null;
        networkLocMan = null;
        sensMan = null;

        gpsLocationListener = null;
        networkLocationListener = null;
        sensorListener = null;

        gravSensor = null;
        magSensor = null;

        drawView = null;
    }

	public int getLocationUpdateTime() {
		return this.locationUpdateTime;
	}

	public void setLocationUpdateTime(int in_time) {
		this.locationUpdateTime = in_time;
	}

	public float getLocationUpdateMeter() {
		return this.locationUpdateMeter;
	}

	public void setLocationUpdateMeter(int meter) {
		this.locationUpdateMeter = meter;
	}

	public boolean isLocationAccurate() {
		return this.locationAccurate;
	}

	public void setMinAccurancy(long in_minAccurancy) {
		minAccurancy = in_minAccurancy;
	}

	public long getMinAccurancy() {
		return this.minAccurancy;
	}

	public void setFixLocation(boolean isFix, Location location) {
		this.useFixLocation = isFix;
		if (isFix) {
			this.fixLocation = location;
			// Applied at once so the next sensor event already uses the fixed position; turning
			// the fix off keeps loc until a provider reports.
			this.loc = this.fixLocation;
		} else {
			this.fixLocation = null;
		}
	}

	public void setListenerActive(boolean on) {
		if (on) {
			sensMan.registerListener(sensorListener, gravSensor, SensorManager.SENSOR_DELAY_FASTEST);
			sensMan.registerListener(sensorListener, magSensor, SensorManager.SENSOR_DELAY_FASTEST);
			networkLocMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationUpdateTime,
					locationUpdateMeter, networkLocationListener);
			gpsLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationUpdateTime, locationUpdateMeter,
					gpsLocationListener);
			// Seeds loc from a cached GPS fix under 30 seconds old and accurate enough, e.g. a fix
			// 12 s old with 40 m accuracy passes the default 50 m limit and is drawn immediately.
			Location location = gpsLocMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null){
				long age = System.currentTimeMillis() - location.getTime();
				if(age < 30000 && location.getAccuracy()<=minAccurancy){
					this.loc = location;
					locationAccurate = true;
					drawView.updateView(loc, orientation, true);
				}
			}
		} else {
			sensMan.unregisterListener(sensorListener, gravSensor);
			sensMan.unregisterListener(sensorListener, magSensor);
			networkLocMan.removeUpdates(networkLocationListener);
			gpsLocMan.removeUpdates(gpsLocationListener);

		}
	}

	class ARLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			// While a fix location is set, provider fixes are ignored and locationAccurate keeps
			// its previous value; a null provider location also leaves loc unchanged.
			if (useFixLocation && fixLocation != null) {
				loc = fixLocation;
			} else {
				if (location != null) {
					loc = location;
					locationAccurate = (location.getAccuracy() < minAccurancy);
				}
			}
			drawView.updateView(loc, orientation, locationAccurate);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	class ARSensorListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Filter state per angle, seeded with the first reading so the output does not ramp up
		 * from zero.
		 */
		private float[] oldInput;

		public void onSensorChanged(SensorEvent event) {

			int type = event.sensor.getType();
			if (type == Sensor.TYPE_ACCELEROMETER) {
				// Cloned because the system may reuse the event.values array for later events.
				gravity = event.values.clone();
			} else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagnetic = event.values.clone();
			}
			drawView.invalidate();
			// Returns false until both vectors are usable, for instance while one still holds its
			// initial zeros; orientationMat then keeps its previous angles and is filtered again.
			// Remapping X and Z yields angles for a device held upright with the camera facing
			// forward.
			if (SensorManager.getRotationMatrix(rotationMat, null, gravity, geomagnetic)) {
				SensorManager.remapCoordinateSystem(rotationMat, SensorManager.AXIS_X, SensorManager.AXIS_Z,
						mappedRotationMatrix);
				SensorManager.getOrientation(mappedRotationMatrix, orientationMat);
			}
			lowPass(orientationMat);
			GeomagneticField field = new GeomagneticField((float) loc.getLatitude(), (float) loc.getLongitude(),
					(float) loc.getAltitude(), System.currentTimeMillis());
			orientation.setOrientationData(orientationMat);
			// GeomagneticField reports declination in degrees, east positive; it is negated and
			// converted to radians before Orientation adds it to the azimuth.
			orientation.setDeclination((float) Math.toRadians((-1.0f) * field.getDeclination()));

			drawView.updateView(loc, orientation, isLocationAccurate());

		}

		private void lowPass(float[] input) {
			if (oldInput == null) {
				oldInput = Arrays.copyOf(input, input.length);
			}
			for (int i = 0; i < input.length; i++) {
				// A reading that crossed ±π takes the filtered value a full turn along, so the filter
				// does not sweep through the opposite direction.
				if (Math.abs(input[i] - oldInput[i]) > Math.PI) {
					oldInput[i] += (float) (input[i] > oldInput[i] ? 2 * Math.PI : -2 * Math.PI);
				}
				// With alpha 0.1, old 3.0 and input -3.0, the wrap moves old to about -3.283, then
				// this step gives -3.283 + 0.1 * 0.283 ≈ -3.255.
				oldInput[i] = oldInput[i] + alpha * (input[i] - oldInput[i]);
				orientationMat[i] = oldInput[i];
			}
		}
	}
}
