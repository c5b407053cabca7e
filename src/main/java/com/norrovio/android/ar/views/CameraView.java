package com.norrovio.android.ar.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norrovio.android.camera.util.CameraFinder;

import java.util.List;

/** A basic Camera preview class */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CameraView(Context context) {
		super(context);
		initView();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {

		// Install a SurfaceHolder.Callback so we get notified when the surface
		// is created and destroyed.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// deprecated setting
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
		

	// Return null if can't find a close size
	private Camera.Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;

		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		
		if (sizes != null) {
			double minDiffWidth = Double.MAX_VALUE;
			// The surface ratio is height over width, but each size's ratio is width over height,
			// to match the 90-degree display rotation. For example, a surface 1080 wide and 1920
			// high gives 1.78, which matches a 1920x1080 size.
			double targetRatio = (double) height / width;
			
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				// Only sizes within 0.1 of that ratio qualify, so 640x480 (1.33) is rejected here.
				// Among those that qualify, the size whose height, turned like the ratio, is nearest
				// the surface width wins, and the first one wins on a tie.
				if (Math.abs(ratio - targetRatio) < 0.1) {
					if (Math.abs(size.height - width) < minDiffWidth) {
						result = size;
						minDiffWidth = Math.abs(size.height - width);
					}
				}
			}

			// No size with a close ratio: take the height closest to the surface width
			if (result == null) {
				// minDiffWidth is still Double.MAX_VALUE at this point, so this pass starts fresh.
				// Null is returned only when the size list is null or empty.
				for (Camera.Size size : sizes) {
					if (Math.abs(size.height - width) < minDiffWidth) {
						result = size;
						minDiffWidth = Math.abs(size.height - width);
					}
				}
			}
		}

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// If your preview can change or rotate, take care of those events here.
		if (camera == null) {
			// Nothing is configured when opening the camera failed or gave null.
			return;
		}
		Camera.Parameters parameters = camera.getParameters();

		Camera.Size optimalPreviewSize = getBestPreviewSize(width, height, parameters);

		if (optimalPreviewSize != null) {
			// Set the size
			parameters.setPreviewSize(
					optimalPreviewSize.width, 
					optimalPreviewSize.height);
			
			parameters.setPictureFormat(ImageFormat.JPEG);

			requestLayout();
			// A running preview is stopped while the parameters are applied, and started again
			// after. When no size is found, the preview is never started.
			camera.stopPreview();
			camera.setParameters(parameters);

			// Start Preview
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface has been created, now tell the camera where to draw the
		// preview.
		try {
			// Any failure while opening or attaching the camera is only logged, not rethrown.
			camera = CameraFinder.INSTANCE.open();
			if (camera != null) {

				// Hardcode camera orientation to 90-degree to lock camera in
				// portrait-mode
				camera.setDisplayOrientation(90);

				camera.setPreviewDisplay(holder);

				// Will go to surfaceChanged()
			}
		} catch (Throwable exception) {
			Log.e("Preview-surfaceCallback",
					"Exception in setPreviewDisplay()", exception);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (camera != null) {
			// The preview is stopped before release. The field is then cleared, so the public
			// methods do nothing and the next surfaceCreated opens the camera again.
			camera.stopPreview();
			camera.release();
		}
		camera = null;
	}

	/**
	 * Start the camera preview.
	 */
	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * Stop the camera preview.
	 */
	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public float getHorizontalViewAngle() {
		// 0 is returned whenever no camera is open.
		float hva = 0;
		if (camera != null) {
			hva = camera.getParameters().getHorizontalViewAngle();
		}
		return hva;
	}

	public float getVerticalViewAngle() {
		float vva = 0;
		if (camera != null) {
			vva = camera.getParameters().getVerticalViewAngle();
		}
		return vva;
	}
}
