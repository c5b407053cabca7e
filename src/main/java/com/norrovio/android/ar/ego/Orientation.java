package com.norrovio.android.ar.ego;

public class Orientation {

	private Float[] lastVector = new Float[] { 0f, 0f, 0f };

	private static final float SMOOTH_THRESHOLD_COMPASS = 30f;
	private static final float SMOOTH_FACTOR_COMPASS = 0.15f;

	private Float[] newVector;
	private boolean dataChanged = true;
	private boolean declinationChanged = true;
	private float declination = 0f;

	private float azimuth;
	private float pitch;
	private float roll;

	public void setOrientationData(float[] in_orientation) {
		Float[] temp = new Float[3];
		temp[0] = in_orientation[0];
		temp[1] = in_orientation[1];
		// Roll is stored in units of π. For example, π/2 becomes 0.5. Azimuth and pitch stay in
		// radians.
		temp[2] = (float) (in_orientation[2] / Math.PI);
		dataChanged = true;
		newVector = temp;
	}

	/**
	 * Get the smooth value of the vector depends on old vector with high
	 * difference between them
	 * 
	 * @param index
	 *            index of value in Vector
	 * @return smooth value
	 */
	private float smooth(int index) {
		final float smooth_base_factor = 7f;
		// The weight grows with the jump size. For example, a difference of 1 gives 1 × 0.15 / 7 ≈
		// 0.021.
		float smooth_factor = Math.abs(newVector[index] - lastVector[index]) * SMOOTH_FACTOR_COMPASS
				/ smooth_base_factor;
		// A difference above 30 snaps straight to the new value instead of blending.
		if (Math.abs(newVector[index] - lastVector[index]) > SMOOTH_THRESHOLD_COMPASS) {
			lastVector[index] = newVector[index];
		} else {
			// check for differences between π and -π (the values are radians) to allow the smoothing
			if (Math.abs(newVector[index] - lastVector[index]) > Math.PI) {
				if (newVector[index] < lastVector[index]) {
					newVector[index] = newVector[index] + (float) (2 * Math.PI);
				} else {
					lastVector[index] = lastVector[index] + (float) (2 * Math.PI);
				}
			}
			lastVector[index] = (newVector[index] * smooth_factor) + (lastVector[index] * (1 - smooth_factor));
		}
		return lastVector[index];
	}
	/**
	 * While dataChanged is set, each getter call applies one more smoothing step toward the latest
	 * reading.
	 */
	public float getPitch() {
		if (dataChanged) {
			pitch = smooth(1);
		}
		return pitch;
	}

	public float getRoll() {
		if (dataChanged) {
			roll = smooth(2);
		}
		return roll;
	}

	public float getAzimuth() {
		if (dataChanged || declinationChanged) {
			azimuth = smooth(0) + declination;
		}
		return azimuth;
	}

	public void setDeclination(float in_declination) {
		declinationChanged = true;
		declination = in_declination;
	}
}
