package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Class for camera handling.
 */
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CameraUtil sInstance;

    /**
     * Cached result of the rear camera check; null means not checked yet. Once set, later calls
     * skip the lookup.
     */
    private Boolean mHasBackCamera;

    private CameraUtil() {}

    public static CameraUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CameraUtil();
        }

        return sInstance;
    }

    /**
     * Checks if the device has a camera on its back side and if autofocus is available.
     *
     * @param context Context
     * @return True if the device has a rear camera with autofocus, false otherwise.
     */
    public boolean isCameraAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Autofocus is only checked when a rear camera was found, because of the short-circuit.
        return hasRearCamera(pm, context) && hasCameraAutoFocus(pm);
    }

    /**
     * Checks if the device has a camera on its back side.
     *
     * @param pm PackageManager
     * @param context Context
     * @return True if the device has a rear camera, false otherwise.
     */
    private boolean hasRearCamera(PackageManager pm, Context context) {

        if (mHasBackCamera == null) {
            // Without the camera feature no lookup runs and false is cached.
            mHasBackCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            if (mHasBackCamera) {
                // The camera2 API needs Lollipop, so older devices use the deprecated Camera API.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    int cameraId = -1;
                    // Search for the back facing camera
                    // get the number of cameras
                    int numberOfCameras = Camera.getNumberOfCameras();
                    // for every camera check
                    for (int i = 0; i < numberOfCameras; i++) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        //noinspection deprecation
                        Camera.getCameraInfo(i, info);
                        //noinspection deprecation
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraId = i;
                            break;
                        }
                    }
                    // cameraId stays -1 when none of the cameras faces back, including when there
                    // are zero cameras.
                    mHasBackCamera = (cameraId != -1);
                } else {
                    String backFacingCamera = null;
                    // Use the camera2 API
                    CameraManager cameraManager =
                            (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    // If the service is missing or access fails, backFacingCamera stays null and
                    // false is cached.
                    if (cameraManager != null) {
                        try {
                            for (String cameraId : cameraManager.getCameraIdList()) {
                                CameraCharacteristics characteristics =
                                        cameraManager.getCameraCharacteristics(cameraId);
                                Integer lensFacing =
                                        characteristics.get(CameraCharacteristics.LENS_FACING);
                                // Cameras that do not report a lens facing are skipped.
                                if (lensFacing != null) {
                                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                                        backFacingCamera = cameraId;
                                        break;
                                    }
                                }
                            }
                        } catch (CameraAccessException e) {
                            Log.d(TAG, "hasRearCamera: not accessible");
                        }
                    }
                    mHasBackCamera = backFacingCamera != null;
                }
            }
        }
        return mHasBackCamera;
    }

    /**
     * Checks if the camera autofocus is available.
     *
     * @param pm PackageManager
     * @return True if autofocus available, false otherwise.
     */
    private boolean hasCameraAutoFocus(PackageManager pm) {
        // Only checks the feature flag; no camera is opened.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
