/*
 * Robolectric tests of the gallery. ActivityHome lists the media saved in
 * FileManagementHelper.pictureFileDirectory(), shows a photo full screen in a GestureImageView
 * that can be dragged, pinched and flung, and hands videos to VideoPlayer, which loops, stops,
 * closes and shares them. Before each test, setUp writes two JPEGs and makes a one-second MPEG-4
 * clip, so the machine needs ffmpeg on its PATH. touch() and pinch() build MotionEvents by hand
 * and dispatch them. matrix() reads the image matrix so assertions can compare translation and
 * scale values.
 */
package com.renvenix.pre_edits.gallery;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.activities.CameraActivity;
import com.renvenix.pre_edits.gallery.activity.ActivityHome;
import com.renvenix.pre_edits.gallery.activity.VideoPlayer;
import com.renvenix.pre_edits.gallery.helpercomponent.GestureImageView;
import com.renvenix.pre_edits.gallery.helpercomponent.GestureImageViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.stripedPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private Application app;
    /**
     * Shared media directory; setUp writes the same three files into it before every test.
     */
    private final File dir = FileManagementHelper.pictureFileDirectory();
    private File video;

    @Before
    public void setUp() throws Exception {
        app = freshApp();
        // 320x240 red picture; its width later proves the right file was opened.
        stripedPicture(new File(dir, "2026_12_17_010101_PreEdit_Image.jpg"), 320, 240, Color.RED);
        stripedPicture(new File(dir, "2026_12_17_010102_PreEdit_Image.jpg"), 240, 240, Color.GREEN);
        video = new File(dir, "2026_12_17_010103_PreEdit_Video.mp4");
        // ffmpeg draws a one-second solid blue 64x48 clip from its lavfi colour source, and -y
        // overwrites the file left by an earlier run.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "color=c=blue:s=64x48:d=1", "-vcodec", "mpeg4", video.getPath()).inheritIO().start();
        // A nonzero exit code fails setup before any test runs.
        assertEquals(0, ffmpeg.waitFor());
    }

    /**
     * Finds an entry by file name, because the test does not assume any list order; a missing name
     * fails with an AssertionError.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void galleryListsSavedMediaAndOpensPhotosAndVideos() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ListView list = home.findViewById(R.id.galleryList);
        // Two images plus the clip, so the directory must hold only these three files.
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(indexOf(list, "2026_12_17_010101_PreEdit_Image.jpg"));
        GestureImageView photo = home.findViewById(R.id.fullImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // An intrinsic width of 320 shows the red picture was loaded.
        assertEquals(320, photo.getDrawable().getIntrinsicWidth());
        // With a photo open, back hides it and shows the list again instead of leaving.
        home.onBackPressed();
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        shadowOf(list).performItemClick(indexOf(list, video.getName()));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // The player gets the clip's absolute path in the "fileRes" extra.
        assertEquals(video.getAbsolutePath(), play.getStringExtra("fileRes"));

        // Back from the list itself opens the camera and finishes the gallery.
        home.onBackPressed();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Returns the nine matrix values, indexed with Matrix constants such as MTRANS_X.
     */
    private static float[] matrix(GestureImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        // A single-pointer event with metaState 0; recycle() returns it to the pool after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two fingers centred on (400, 240) and spread horizontally by span; a span of 200 puts them
     * at x = 300 and x = 500.
     */
    private static void pinch(View view, long downTime, long time, int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 240;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers, with the x and y precision arguments set to 1 and all state and flag
        // arguments set to 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gestureViewDragsPinchesAndFlingsTheImage() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ListView list = home.findViewById(R.id.galleryList);
        shadowOf(list).performItemClick(indexOf(list, "2026_12_17_010102_PreEdit_Image.jpg"));
        // Runs posted work so the full image is set up before gestures arrive.
        shadowOf(Looper.getMainLooper()).idle();
        GestureImageView view = home.findViewById(R.id.fullImage);
        final List<Float> scales = new ArrayList<>();
        view.setGestureImageViewListener(new GestureImageViewListener() {
            public void onTouch(float x, float y) { }
            public void onPosition(float x, float y) { }
            public void onScale(float scale) { scales.add(scale); }
        });

        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // Moves 300 ms apart are slow, and the up lands on the last point, so this is a plain drag
        // of (80, 40).
        touch(view, t, t + 300, MotionEvent.ACTION_MOVE, 140, 120);
        touch(view, t, t + 600, MotionEvent.ACTION_MOVE, 180, 140);
        touch(view, t, t + 900, MotionEvent.ACTION_UP, 180, 140);
        assertEquals(80, matrix(view)[Matrix.MTRANS_X], 0.5);
        assertEquals(40, matrix(view)[Matrix.MTRANS_Y], 0.5);

        // Two seconds apart keeps each gesture separate from the last one.
        t += 2000;
        pinch(view, t, t, MotionEvent.ACTION_DOWN, 200);
        // The pointer index 1 is shifted into the action bits so the second finger is reported as
        // going down.
        pinch(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        // the first spread starts the pinch, the next scales by 450 / 300
        pinch(view, t, t + 50, MotionEvent.ACTION_MOVE, 300);
        // 450 / 300 = 1.5, the expected scale.
        pinch(view, t, t + 100, MotionEvent.ACTION_MOVE, 450);
        assertFalse(scales.isEmpty());
        assertEquals(1.5f, matrix(view)[Matrix.MSCALE_X], 0.01);
        // The second finger lifts, then the first, ending the pinch cleanly.
        pinch(view, t, t + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 450);
        touch(view, t, t + 160, MotionEvent.ACTION_UP, 200, 240);

        t += 2000;
        // 30 px every 10 ms, with the up a further 30 px on, is fast enough to start a fling.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, t, t + 10, MotionEvent.ACTION_MOVE, 130, 130);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 160, 160);
        touch(view, t, t + 30, MotionEvent.ACTION_UP, 190, 190);
        float afterFling = matrix(view)[Matrix.MTRANS_X];
        // After 100 ms the image has glided further along x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float gliding = matrix(view)[Matrix.MTRANS_X];
        assertTrue(gliding > afterFling);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        float stopped = matrix(view)[Matrix.MTRANS_X];
        assertTrue(stopped > gliding);
        // Ten seconds in, the fling has ended, so another second leaves the translation unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, matrix(view)[Matrix.MTRANS_X], 0);
    }

    @Test
    public void playerLoopsStopsOnATouchClosesOnTheNextAndShares() {
        Intent intent = new Intent(app, VideoPlayer.class).putExtra("fileRes", video.getAbsolutePath());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        VideoView videoView = player.findViewById(R.id.myvideoview);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        // The player starts the clip as soon as it is set up.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals(video.getAbsolutePath(), shadowVideo.getVideoURIString());
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Calling the prepared listener by hand with a fresh MediaPlayer shows that the player
        // turns looping on.
        shadowVideo.getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());

        player.findViewById(R.id.share_option).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        long t = SystemClock.uptimeMillis();
        // The first tap only stops playback.
        touch(videoView, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(videoView, t, t + 50, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(ShadowVideoView.STOP, shadowVideo.getCurrentVideoState());
        assertFalse(player.isFinishing());
        // A second tap closes the player.
        touch(videoView, t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10);
        touch(videoView, t + 100, t + 150, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerWithoutAFileClosesAtOnce() {
        // With no "fileRes" extra, setup finishes the activity at once, yet the layout is still
        // inflated.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class).setup().get();
        assertTrue(player.isFinishing());
        assertNotNull(player.findViewById(R.id.myvideoview));
    }
}
