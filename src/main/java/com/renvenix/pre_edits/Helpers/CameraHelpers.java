package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Camera questions for the still-photo path.
 */
public class CameraHelpers {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The id of the first back-facing camera, or -1 when there is none.
     */
    public static int findBackFacingCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    public static boolean deviceHasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
