package com.norrovio.android.camera.util;

import android.hardware.Camera;

/**
 * Finder for devices from Gingerbread on, which can have several cameras: opens the first
 * back-facing one (the AR view films what lies ahead), else the first camera there is.
 */
class FFCFinder extends CameraFinder {

	@Override
	public Camera open() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return Camera.open(id);
			}
		}
		return Camera.getNumberOfCameras() > 0 ? Camera.open(0) : null;
	}

}
