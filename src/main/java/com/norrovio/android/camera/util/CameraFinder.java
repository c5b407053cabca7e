/*
 * Picks one camera opener when the class loads: FFCFinder on Gingerbread or newer, otherwise
 * ClassicFinder, and shares it through INSTANCE.
 */
package com.norrovio.android.camera.util;

import android.hardware.Camera;
import android.os.Build;

public abstract class CameraFinder {

	public static CameraFinder INSTANCE = buildFinder();

	private static CameraFinder buildFinder() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return new FFCFinder();
		} else {
			return new ClassicFinder();
		}
	}

	public abstract Camera open();

}
