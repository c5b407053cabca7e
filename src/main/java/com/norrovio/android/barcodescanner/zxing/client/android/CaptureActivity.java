package com.norrovio.android.barcodescanner.zxing.client.android;

import android.app.Activity;

/**
 * Answers the SCAN intent. SKELETON.
 */
public class CaptureActivity extends Activity {
}
