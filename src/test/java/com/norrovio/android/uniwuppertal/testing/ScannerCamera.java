package com.norrovio.android.uniwuppertal.testing;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The back camera the scan screen (CaptureActivity) opens, run on Robolectric's shadow: a test
 * installs {@link Shadow} (@Config(shadows = ScannerCamera.Shadow.class)), calls {@link #install()}
 * before the scan screen starts and then holds a barcode in front of it with {@link #show}.
 */
public final class ScannerCamera {

    private ScannerCamera() {
    }

    /** Gives the device a back camera. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Hands the opened camera one preview frame showing the barcode horizontally on the portrait
     * screen. The default preview is 640x480 and shown turned by 90 degrees, so the code stands
     * upright in the frame.
     */
    public static void show(String content, BarcodeFormat format) throws WriterException {
        int width = 640;
        int height = 480;
        BitMatrix code = new MultiFormatWriter().encode(content, format, 400, 200);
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
        shadowOf(Shadow.sLastOpened).invokePreviewCallback(frame);
    }

    /** The camera a screen opened last, with {@link Shadow} installed. */
    public static Camera opened() {
        return Shadow.sLastOpened;
    }

    /** Keeps the camera the scan screen opens. */
    @Implements(Camera.class)
    public static class Shadow extends ShadowCamera {
        static Camera sLastOpened;

        @Implementation
        protected static Camera open(int cameraId) {
            sLastOpened = ShadowCamera.open(cameraId);
            return sLastOpened;
        }
    }
}
