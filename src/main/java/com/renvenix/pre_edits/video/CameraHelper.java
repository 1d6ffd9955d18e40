package com.renvenix.pre_edits.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import com.renvenix.pre_edits.Helpers.VideoCameraSizeHelper;

import java.util.List;

/**
 * Opens and prepares the camera of the video path.
 */
public class CameraHelper {

    private static final String LOG_TAG = "CameraHelper";

    public static boolean isCameraSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Opens the first camera of that facing; null when there is none or it cannot be opened.
     */
    public static CameraWrapper getCamera(int facing) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    return new CameraWrapper(Camera.open(id), info);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Camera " + id + " could not be opened", e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Sets the opened camera up for recording: the recording hint, continuous video focus where
     * supported, and the recording size stored for this camera, which the recorder and the
     * overlay then use.
     */
    public static void addCameraAttributes(Context context, CameraWrapper cameraWrapper) {
        Camera camera = cameraWrapper.getCamera();
        VideoCameraSizeHelper.setMaxRecordingResolutionForCamera(camera, context);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRecordingHint(true);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
    }
}
