package com.norrovio.android.barcodescanner.zxing.client.android;

import com.norrovio.android.uniwuppertal.testing.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.RecordingShadowCamera.class)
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
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        intent.putExtra("SCAN_FORMATS", "EAN_13,CODE_128");
        intent.putExtra("PROMPT_MESSAGE", "Scan your sports card");
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        // The default preview is 640x480 and shown turned by 90 degrees: a barcode horizontal on
        // the 480x640 screen stands upright in the frame.
        int width = 640;
        int height = 480;
        BitMatrix code = new MultiFormatWriter().encode("4006381333931", BarcodeFormat.EAN_13, 400, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int offsetX = (height - code.getWidth()) / 2;
        int offsetY = (width - code.getHeight()) / 2;
        for (int sy = 0; sy < code.getHeight(); sy++) {
            for (int sx = 0; sx < code.getWidth(); sx++) {
                if (code.get(sx, sy)) {
                    // screen (x, y) shows frame (y, height - 1 - x)
                    frame[(height - 1 - (sx + offsetX)) * width + sy + offsetY] = 0;
                }
            }
        }
        shadowOf(RecordingShadowCamera.sLastOpened).invokePreviewCallback(frame);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("4006381333931", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("EAN_13", shadow.getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }

    /**
     * Keeps the camera the activity opens, so the test can hand it a frame.
     */
    @Implements(Camera.class)
    public static class RecordingShadowCamera extends ShadowCamera {
        static Camera sLastOpened;

        @Implementation
        protected static Camera open(int cameraId) {
            sLastOpened = ShadowCamera.open(cameraId);
            return sLastOpened;
        }
    }
}
