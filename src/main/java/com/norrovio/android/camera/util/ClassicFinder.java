/*
 * Opens the camera through the parameterless Camera.open() call.
 */
package com.norrovio.android.camera.util;

import android.hardware.Camera;

class ClassicFinder extends CameraFinder {

	@Override
	public Camera open() {
		return Camera.open();
	}

}
