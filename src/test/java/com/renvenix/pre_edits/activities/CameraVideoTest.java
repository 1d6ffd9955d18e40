/*
 * Exercises video capture in CameraActivity and the recorder behind it: recording through the fake
 * camera, burning the banners into a new clip with the ffmpeg tool on the host, and reporting each
 * recorder step to a listener. The first test runs the whole path from surface creation through
 * two shutter presses to a scanned MP4, then checks its first frame by running ffmpeg itself, so
 * the host must have ffmpeg on its path. Scratch files such as overlay.png and watermarked1.mp4
 * sit in FileManagementHelper's picture directory, and the tests check that they appear, are
 * removed on success and are kept on failure.
 */
package com.renvenix.pre_edits.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.Helpers.ModeManager;
import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;
import com.renvenix.pre_edits.MediaCompositing.VideoCompositionAsyncTask;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.video.BaseRecorder;
import com.renvenix.pre_edits.video.CameraHelper;
import com.renvenix.pre_edits.video.DefaultVideoRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvenix.pre_edits.AppTestSupport.decode;
import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.idleUntil;
import static com.renvenix.pre_edits.AppTestSupport.near;
import static com.renvenix.pre_edits.AppTestSupport.savedFiles;
import static com.renvenix.pre_edits.activities.CameraActivityTest.launch;
import static com.renvenix.pre_edits.activities.CameraActivityTest.modeAfterPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraVideoTest {

    private Application app;
    /**
     * This is the directory where the recorder and the composition task keep their scratch files.
     */
    private final File pictureDir = FileManagementHelper.pictureFileDirectory();

    @Before
    public void setUp() {
        app = freshApp();
    }

    private void storeVideoMode() {
        // Mode 2 is what CameraActivity treats as video mode on launch, as the visible video
        // preview in the first test confirms.
        new SharedPrefsHelper(app).setPrefIntForKey(2, "mode");
    }

    private boolean scanBroadcastSent() {
        // A finished clip is announced by a scan-file broadcast rather than through the media
        // scanner connection that the still tests watch.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void videoIsRecordedThenTheBannersAreBurntIntoANewClip() throws Exception {
        storeVideoMode();
        CameraActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoPreview).getVisibility());
        View shutter = activity.findViewById(R.id.captureButton);
        assertEquals(R.drawable.shutter_recording_ready, shadowOf(shutter.getBackground()).getCreatedFromResId());
        // the recording surface comes up, as it does on a device
        SurfaceView surface = activity.findViewById(R.id.surface_camera);
        // Robolectric's fake surface does not call its callbacks by itself, so each one is told
        // here that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // the surface prepares the recorder on another thread; as on a device, the user's tap comes
        // after that: the camera is unlocked when prepare starts, and the recorder's monitor is free
        // again when it ends, its onPrepared posted
        Field recorderField = CameraActivity.class.getDeclaredField("mRecorder");
        recorderField.setAccessible(true);
        BaseRecorder recorder = (BaseRecorder) recorderField.get(activity);
        idleUntil(() -> !shadowOf(activity.mCameraPair.getCamera()).isLocked());
        // The result is ignored; the call is only there to wait for prepare to finish on its
        // thread.
        recorder.isRecording();
        // Running the main looper delivers the posted onPrepared before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        shutter.performClick();
        idleUntil(() -> shadowOf(activity.findViewById(R.id.captureButton).getBackground()).getCreatedFromResId() == R.drawable.shutter_recording);
        // The overlay image with the banners is written once recording starts, before any
        // compositing.
        assertTrue(new File(pictureDir, "overlay.png").exists());

        shutter.performClick();
        idleUntil(() -> savedFiles("PreEdit_Video.mp4").length == 1 && scanBroadcastSent());
        // After a successful composition both the intermediate clip and the overlay are deleted.
        assertFalse(new File(pictureDir, "watermarked1.mp4").exists());
        assertFalse(new File(pictureDir, "overlay.png").exists());

        File frame = new File(app.getCacheDir(), "frame.png");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i",
                savedFiles("PreEdit_Video.mp4")[0].getPath(), "-frames:v", "1", frame.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        Bitmap picture = decode(frame);
        // The clip is 320 px wide, with white banners near the top and bottom rows and the
        // camera's picture in the middle.
        assertEquals(320, picture.getWidth());
        assertTrue(near(picture.getPixel(4, 10), Color.WHITE, 40));
        assertTrue(near(picture.getPixel(4, 230), Color.WHITE, 40));
        assertTrue(near(picture.getPixel(160, 120), Color.rgb(0x28, 0x5A, 0xA0), 40));
    }

    @Test
    public void stillSelectorsLeaveVideoModeForThatStillMode() {
        storeVideoMode();
        CameraActivity square = launch().get();
        square.findViewById(R.id.tvSquareRatio).performClick();
        assertTrue(square.isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        // Each still selector finishes the video screen, starts CameraActivity again and stores
        // the chosen still mode.
        assertEquals(ModeManager.CaptureMode.STILL_SQUARE, modeAfterPause(square));

        storeVideoMode();
        CameraActivity normal = launch().get();
        normal.findViewById(R.id.tvDefaultRatio).performClick();
        assertTrue(normal.isFinishing());
        assertEquals(ModeManager.CaptureMode.STILL_NORMAL, modeAfterPause(normal));
    }

    @Test
    public void recorderTellsItsListenerOfEachStep() {
        final List<String> calls = new ArrayList<>();
        BaseRecorder.OnRecordingListener listener = new BaseRecorder.OnRecordingListener() {
            public void onPrepared() { calls.add("prepared"); }
            public void onStart() { calls.add("start"); }
            public void onError(String msg) { calls.add("error"); }
            public void onFailure() { calls.add("failure"); }
            public void onSuccess() { calls.add("success"); }
            public void onCancel() { calls.add("cancel"); }
        };
        DefaultVideoRecorder recorder = new DefaultVideoRecorder(app);
        recorder.setOnRecordingListener(listener);
        // The recorder is bound to the back-facing camera before prepare; without a bound camera
        // startRecording fails, as the second half shows.
        recorder.bindCamera(CameraHelper.getCamera(Camera.CameraInfo.CAMERA_FACING_BACK));

        recorder.prepare();
        recorder.startRecording();
        assertTrue(recorder.isRecording());
        recorder.stopRecording(false);
        // A stop without cancel completes the clip, so watermarked1.mp4 has data.
        assertTrue(new File(pictureDir, "watermarked1.mp4").length() > 0);
        // Recording again prepares afresh, which is why prepared appears twice in the expected
        // calls.
        recorder.startRecording();
        recorder.stopRecording(true);
        assertFalse(recorder.isRecording());
        assertEquals(Arrays.asList("prepared", "start", "success", "prepared", "start", "cancel"), calls);

        calls.clear();
        DefaultVideoRecorder unbound = new DefaultVideoRecorder(app);
        unbound.setOnRecordingListener(listener);
        // Without a camera, startRecording reports error and then failure, and never prepared or
        // start.
        unbound.startRecording();
        assertEquals(Arrays.asList("error", "failure"), calls);
    }

    @Test
    public void failingFfmpegMakesNoClipAndKeepsItsInputs() throws Exception {
        CameraActivity activity = launch().get();
        pictureDir.mkdirs();
        File overlay = new File(pictureDir, "overlay.png");
        // This test writes only the overlay and no watermarked1.mp4 for the task to read, so its
        // ffmpeg run is expected to fail.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(overlay));

        new VideoCompositionAsyncTask(pictureDir + "/watermarked1.mp4", app, activity).execute();
        idleUntil(() -> "Video could not be processed.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(scanBroadcastSent());

        assertEquals(0, savedFiles("PreEdit_Video.mp4").length);
        // On failure the overlay stays in place instead of being deleted, unlike the success path
        // above.
        assertTrue(overlay.exists());
    }
}
