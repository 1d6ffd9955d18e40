package com.renvenix.pre_edits.video;

import android.hardware.Camera;

/**
 * An opened camera together with the CameraInfo it was opened for.
 */
public class CameraWrapper {

    private final Camera mCamera;
    private final Camera.CameraInfo mCameraInfo;

    public CameraWrapper(Camera camera, Camera.CameraInfo cameraInfo) {
        mCamera = camera;
        mCameraInfo = cameraInfo;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Camera.CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public void release() {
        mCamera.release();
    }
}
