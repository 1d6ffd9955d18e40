package com.renvenix.pre_edits.video;

/**
 * A video recorder bound to an opened camera, telling its listener of each step.
 */
public abstract class BaseRecorder {

    public interface OnRecordingListener {
        void onPrepared();

        void onStart();

        void onError(String msg);

        void onFailure();

        void onSuccess();

        void onCancel();
    }

    protected OnRecordingListener mListener;
    protected CameraWrapper mCameraWrapper;
    protected boolean mRecording;

    public void setOnRecordingListener(OnRecordingListener listener) {
        mListener = listener;
    }

    public void bindCamera(CameraWrapper cameraWrapper) {
        mCameraWrapper = cameraWrapper;
    }

    public synchronized boolean isRecording() {
        return mRecording;
    }

    public abstract void prepare();

    public abstract void startRecording();

    /**
     * cancel true ends the recording as cancelled, false as a finished clip.
     */
    public abstract void stopRecording(boolean cancel);

    public abstract void release();
}
