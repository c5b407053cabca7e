package com.norrovio.android.barcodescanner.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norrovio.android.camera.util.CameraFinder;

import de.uniwuppertal.campusapp.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Answers the "com.google.zxing.client.android.SCAN" intent: shows the camera preview with the
 * PROMPT_MESSAGE, decodes preview frames until a barcode of one of the SCAN_FORMATS (all formats if
 * none are given) is found, and returns it as SCAN_RESULT and SCAN_RESULT_FORMAT with RESULT_OK.
 * Leaving the screen otherwise returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getName();

	private final MultiFormatReader mReader = new MultiFormatReader();
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private Camera mCamera;
	private Camera.Size mPreviewSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.tvPrompt)).setText(intent.getStringExtra("PROMPT_MESSAGE"));

		// Comma-separated BarcodeFormat names, e.g. "EAN_13,CODE_128"; unknown names are skipped.
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		String formats = intent.getStringExtra("SCAN_FORMATS");
		if (!TextUtils.isEmpty(formats)) {
			EnumSet<BarcodeFormat> possibleFormats = EnumSet.noneOf(BarcodeFormat.class);
			for (String format : formats.split(",")) {
				try {
					possibleFormats.add(BarcodeFormat.valueOf(format.trim()));
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "Unknown barcode format " + format);
				}
			}
			if (!possibleFormats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
			}
		}
		mReader.setHints(hints);

		mHolder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = CameraFinder.INSTANCE.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Could not open the camera", e);
			mCamera = null;
		}
		if (mCamera == null) {
			finish();
			return;
		}
		// Portrait only, as in the AR camera view.
		mCamera.setDisplayOrientation(90);
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		mPreviewSize = parameters.getPreviewSize();
		// One frame at a time: the next one is requested only after this one failed to decode.
		mCamera.setOneShotPreviewCallback(this);
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Could not start the preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCamera == null || data == null) {
			return;
		}
		Result result = decode(data, mPreviewSize.width, mPreviewSize.height);
		if (result == null) {
			mCamera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", result.getText());
		intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Decodes the luminance plane of an NV21 preview frame. The frame is turned by 90 degrees
	 * clockwise first, as it is shown, so a barcode that lies horizontally on screen is read along
	 * its rows.
	 *
	 * @return the result, or null if the frame holds no readable barcode
	 */
	private Result decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}
}
