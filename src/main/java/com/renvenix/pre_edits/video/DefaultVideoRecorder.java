/*
 * Drives one MediaRecorder at a time through prepare, start, stop and release, with each public
 * step synchronized. mMediaRecorder is non-null only from a successful prepare until the recorder
 * is dropped. The camera is unlocked while MediaRecorder holds it and locked again whenever the
 * recorder goes. The listener hears onPrepared or onError from preparing, onStart or onFailure
 * from starting, and onSuccess, onFailure or onCancel from stopping.
 */
package com.renvenix.pre_edits.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.Helpers.VideoCameraSizeHelper;

import java.io.File;
import java.io.IOException;

/**
 * Records the bound camera with MediaRecorder, at the size VideoCameraSizeHelper stored, into
 * DCIM/PreEdits/watermarked1.mp4, which VideoCompositionAsyncTask then composes.
 */
public class DefaultVideoRecorder extends BaseRecorder {

    private static final String LOG_TAG = "DefaultVideoRecorder";
    public static final String OUTPUT_FILE_NAME = "watermarked1.mp4";

    private final Context mContext;
    private MediaRecorder mMediaRecorder;

    public DefaultVideoRecorder(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void prepare() {
        // Already prepared: a second prepare does nothing, which lets startRecording call it every
        // time.
        if (mMediaRecorder != null) {
            return;
        }
        if (mCameraWrapper == null || mCameraWrapper.getCamera() == null) {
            notifyError("No camera to record from");
            return;
        }
        File directory = FileManagementHelper.pictureFileDirectory();
        if (!directory.exists() && !directory.mkdirs()) {
            notifyError("Can't create " + directory);
            return;
        }
        VideoCameraSizeHelper size = new VideoCameraSizeHelper(mContext);
        Camera camera = mCameraWrapper.getCamera();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder can take the camera only after the app unlocks it.
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: camera and sources, then output format, then
            // encoders, size and frame rate, then output file and prepare. Any other order throws
            // an IllegalStateException, which the catch below handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size.w, size.h);
            recorder.setVideoFrameRate(30);
            recorder.setOutputFile(new File(directory, OUTPUT_FILE_NAME).getPath());
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // Only passes the error code on; the recording state is left as it is.
                    notifyError(String.valueOf(what));
                }
            });
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Recorder could not be prepared", e);
            // On any failure the half-set recorder is freed and the camera locked back.
            // mMediaRecorder then stays null, so prepare can be tried again.
            recorder.release();
            camera.lock();
            notifyError(e.getMessage());
            return;
        }
        mMediaRecorder = recorder;
        if (mListener != null) mListener.onPrepared();
    }

    @Override
    public synchronized void startRecording() {
        if (mRecording) {
            return;
        }
        prepare();
        if (mMediaRecorder == null) {
            // Preparing has already sent onError; onFailure follows it.
            if (mListener != null) mListener.onFailure();
            return;
        }
        try {
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Recording could not start", e);
            // Frees the recorder and relocks the camera, so the next start prepares afresh.
            releaseRecorder();
            if (mListener != null) mListener.onFailure();
            return;
        }
        mRecording = true;
        if (mListener != null) mListener.onStart();
    }

    @Override
    public synchronized void stopRecording(boolean cancel) {
        if (!mRecording) {
            return;
        }
        // Cleared before stopping, so a stop that throws still leaves the recorder not recording.
        mRecording = false;
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no data was recorded
            Log.e(LOG_TAG, "Recording could not stop cleanly", e);
            stopped = false;
        }
        releaseRecorder();
        if (mListener == null) {
            return;
        }
        // A cancel reports onCancel even when stop threw; only a kept clip tells a clean stop from
        // a failed one.
        if (cancel) {
            mListener.onCancel();
        } else if (stopped) {
            mListener.onSuccess();
        } else {
            mListener.onFailure();
        }
    }

    @Override
    public synchronized void release() {
        if (mRecording) {
            // A recording still running is ended as cancelled before the recorder is freed.
            stopRecording(true);
        }
        releaseRecorder();
    }

    /**
     * Frees the MediaRecorder and hands the camera back to the app.
     */
    private void releaseRecorder() {
        if (mMediaRecorder == null) {
            return;
        }
        // reset comes before release, and the lock then gives the camera back to the app.
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        mCameraWrapper.getCamera().lock();
    }

    private void notifyError(String message) {
        if (mListener != null) mListener.onError(message);
    }
}
