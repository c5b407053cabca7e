/*
 * Starts the barcode scanner activity with a scan intent, shows it one barcode through the
 * ScannerCamera shadow, and checks that the activity finishes with that barcode's content and
 * format as its result. The camera is installed before the activity is built, and the barcode is
 * shown only after setup() has run the activity's start-up. TestApp.reset after each test keeps
 * state from one test out of the next.
 */
package com.norrovio.android.barcodescanner.zxing.client.android;

import com.norrovio.android.uniwuppertal.testing.ScannerCamera;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The ScannerCamera shadow replaces the camera for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerCamera.Shadow.class)
public class CaptureActivityTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J52: the scan screen opened as the ID-card screen opens it returns the EAN-13 barcode that
     * lies horizontally on screen in a preview frame, with its format.
     */
    @Test
    public void previewFrameWithBarcodeReturnsContentAndFormat() throws Exception {
        ScannerCamera.install();

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class);
        // The action and extras follow the zxing scan intent: no history, only EAN_13 and CODE_128
        // accepted, and a prompt text.
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        intent.putExtra("SCAN_FORMATS", "EAN_13,CODE_128");
        intent.putExtra("PROMPT_MESSAGE", "Scan your sports card");
        // setup() drives the activity through create, start and resume before the barcode is
        // shown.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        ScannerCamera.show("4006381333931", BarcodeFormat.EAN_13);

        ShadowActivity shadow = shadowOf(activity);
        // The result is set and the activity is finishing by the time show returns, so no looper
        // idling is needed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // SCAN_RESULT carries the 13 digits unchanged, and SCAN_RESULT_FORMAT carries the format's
        // enum name.
        assertEquals("4006381333931", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("EAN_13", shadow.getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }
}
