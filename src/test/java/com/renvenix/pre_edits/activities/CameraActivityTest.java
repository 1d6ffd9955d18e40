/*
 * Drives CameraActivity under Robolectric through its still-photo flow: it launches with a fake
 * device camera, takes pictures whose file is chosen through DeviceCamera.PICTURE_PROPERTY, and
 * checks the saved JPEGs pixel by pixel against known coloured stripes. It also covers the flash
 * cycle, dragging and resizing the logo sticker, navigation to other screens and the capture mode
 * kept across restarts. The static helpers launch, sticker, chooseLogo, waitForLogo, touch and
 * modeAfterPause are shared with the video and import tests, so changing them affects those tests
 * too. The saved files and the media scanner's recorded paths are what prove that a shot
 * completed.
 */
package com.renvenix.pre_edits.activities;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvenix.pre_edits.Helpers.ModeManager;
import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.customviews.StickerImageView;
import com.renvenix.pre_edits.gallery.activity.ActivityHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

import host.DeviceCamera;

import static com.renvenix.pre_edits.AppTestSupport.decode;
import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.idleUntil;
import static com.renvenix.pre_edits.AppTestSupport.near;
import static com.renvenix.pre_edits.AppTestSupport.savedFiles;
import static com.renvenix.pre_edits.AppTestSupport.stripedPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Five colours across the 400 px test frame give 80 px stripes, so each crop offset shows up
     * as a colour shift at a known column.
     */
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    private Application app;

    @Before
    public void setUp() {
        app = freshApp();
    }

    /** Creates, starts and resumes the screen, then runs past the camera's 200 ms delay. */
    static ActivityController<CameraActivity> launch() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Idling 400 ms, twice the delay, makes sure the delayed camera start has run before a
        // test reads mCamera or the preview size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return controller;
    }

    static StickerImageView sticker(CameraActivity activity) {
        // The sticker is taken as child 0 of the logo holder frame, so every sticker test depends
        // on it staying first there.
        return (StickerImageView) ((FrameLayout) activity.findViewById(R.id.flLogoHolder)).getChildAt(0);
    }

    /** A magenta logo chosen in settings, as the settings screen stores it. */
    static void chooseLogo(Application app) throws Exception {
        // A solid 60x60 magenta picture makes any logo pixel in a saved photo easy to tell apart
        // from the stripes and the white banners.
        File logo = stripedPicture(new File(app.getCacheDir(), "logo.png"), 60, 60, Color.MAGENTA);
        Settings settings = Settings.getInstance(app);
        settings.setLogoImage(decode(logo));
        settings.setLogoImageUri(Uri.fromFile(logo));
    }

    static void waitForLogo(StickerImageView sticker) {
        // The sticker's image arrives after launch rather than at once, so tests that check or
        // composite the logo must wait for its drawable first.
        idleUntil(() -> ((android.widget.ImageView) sticker.getMainView()).getDrawable() != null);
    }

    @Test
    public void startShowsPreviewBannersAndControls() {
        CameraActivity activity = launch().get();

        View preview = activity.findViewById(R.id.llCameraPreview);
        // A 640x480 preview is the 4:3 viewfinder that the later crop and logo scaling are
        // measured against.
        assertEquals(480, preview.getHeight());
        assertEquals(640, preview.getWidth());
        TextView top = activity.findViewById(R.id.tvTopBanner);
        TextView bottom = activity.findViewById(R.id.tvBottomBanner);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("www.photo-banner.example", top.getText().toString());
        assertEquals("⬅️ Tap settings to get started", bottom.getText().toString());
        // 48 px is 10 percent of the 480 px preview height, matching the default banner percentage
        // in Settings.
        assertEquals(48, top.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captureButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captureButton2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibFlash).getVisibility());
        assertEquals(View.GONE, sticker(activity).getVisibility());
        assertNotNull(activity.mCamera);
    }

    @Test
    public void photoIsCroppedToTheViewfinderWithBannersLogoAndOriginal() throws Exception {
        // With JSSaveOriginal set, a second, uncropped file is written, which is why the wait
        // below is for two scanned paths.
        new SharedPrefsHelper(app).setPrefBooleanForKey(true, "JSSaveOriginal");
        chooseLogo(app);
        File picture = stripedPicture(new File(app.getCacheDir(), "wide.jpg"), 400, 240, STRIPES);
        // The fake camera is pointed at this file, so a shutter press yields exactly these pixels.
        System.setProperty(DeviceCamera.PICTURE_PROPERTY, picture.getPath());
        CameraActivity activity = launch().get();
        waitForLogo(sticker(activity));

        activity.findViewById(R.id.captureButton).performClick();
        // the scanner is told once both files are written
        idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 2);

        Bitmap photo = decode(savedFiles("PreEdit_Image.jpg")[0]);
        // The 400x240 frame is wider than the 4:3 viewfinder, so the crop keeps the full 240 px
        // height and 240 × 4/3 = 320 px of width.
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        // the 400 px frame loses 40 px on each side
        assertTrue(near(photo.getPixel(20, 120), Color.RED, 40));
        // Crop columns 20, 60 and 300 come from frame columns 60, 100 and 340, which lie inside
        // the red, green and cyan stripes.
        assertTrue(near(photo.getPixel(60, 120), Color.GREEN, 40));
        assertTrue(near(photo.getPixel(300, 120), Color.CYAN, 40));
        // 10 percent banners of white at the top and bottom
        assertTrue(near(photo.getPixel(2, 5), Color.WHITE, 30));
        assertTrue(near(photo.getPixel(2, 235), Color.WHITE, 30));
        // the logo sits where the sticker sits, scaled from the 640x480 viewfinder
        assertTrue(near(photo.getPixel(160, 120), Color.MAGENTA, 40));

        Bitmap original = decode(savedFiles("PreEdit_Original_Image.jpg")[0]);
        assertEquals(400, original.getWidth());
        // The original keeps all 400 columns and has no banner, so its top-left area is still red.
        assertTrue(near(original.getPixel(20, 5), Color.RED, 40));
    }

    @Test
    public void squarePhotoIsCentreCropped() throws Exception {
        File picture = stripedPicture(new File(app.getCacheDir(), "frame.jpg"), 320, 240,
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        System.setProperty(DeviceCamera.PICTURE_PROPERTY, picture.getPath());
        CameraActivity activity = launch().get();

        activity.findViewById(R.id.tvSquareRatio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Square mode narrows the preview to 480 px, making the viewfinder 480x480 for the crop
        // that follows.
        assertEquals(480, activity.findViewById(R.id.llCameraPreview).getWidth());
        activity.findViewById(R.id.captureButton2).performClick();
        // Only one path is scanned here because saveOriginal is off by default.
        idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 1);

        Bitmap photo = decode(savedFiles("PreEdit_Image.jpg")[0]);
        // The 320x240 frame is centre-cropped to 240x240, dropping 40 px from each side; crop
        // columns 20, 60 and 220 map to frame columns 60, 100 and 260, inside the red, green and
        // yellow 80 px stripes.
        assertEquals(240, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertTrue(near(photo.getPixel(20, 120), Color.RED, 40));
        assertTrue(near(photo.getPixel(60, 120), Color.GREEN, 40));
        assertTrue(near(photo.getPixel(220, 120), Color.YELLOW, 40));
    }

    @Test
    public void shotWithoutAPictureSaysItCouldNotBeSaved() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.jpg");
        // Three bytes are not a decodable image, so the shot fails after the camera hands back its
        // data.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        System.setProperty(DeviceCamera.PICTURE_PROPERTY, broken.getPath());
        CameraActivity activity = launch().get();

        activity.findViewById(R.id.captureButton).performClick();
        idleUntil(() -> "Image could not be saved.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, savedFiles("PreEdit_Image.jpg").length);
        // The progress bar is hidden again after the failure instead of being left showing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.centreProgressBar).getVisibility());
    }

    @Test
    public void flashButtonCyclesOffOnAutoWithItsIcon() {
        CameraActivity activity = launch().get();
        ImageButton flash = activity.findViewById(R.id.ibFlash);
        Camera.Parameters parameters = activity.mCamera.getParameters();
        // Forcing flash off first gives the cycle a known start, whatever the fake camera's
        // default.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        activity.mCamera.setParameters(parameters);

        String[] expected = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF};
        int[] icons = {R.drawable.camera_flash_on, R.drawable.camera_flash_auto, R.drawable.camera_flash_off};
        // Each press moves one step, and the third brings the flash back to off, so the loop also
        // checks that the cycle wraps around.
        for (int i = 0; i < expected.length; i++) {
            flash.performClick();
            assertEquals(expected[i], activity.mCamera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void logoStickerZoomsResizesAndDrags() throws Exception {
        chooseLogo(app);
        CameraActivity activity = launch().get();
        StickerImageView sticker = sticker(activity);
        waitForLogo(sticker);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bZoomIn).getVisibility());

        activity.findViewById(R.id.bZoomIn).performClick();
        // The exact sizes after one zoom in and one zoom out pin the step the zoom buttons apply,
        // so changing that step means updating these numbers and the matching ones in the import
        // test.
        assertEquals(111, sticker.getLayoutParams().width);
        activity.findViewById(R.id.bZoomOut).performClick();
        assertEquals(99, sticker.getLayoutParams().height);
        // Idling lets the layout pass after the resize run, so getX and getY below read the
        // settled position.
        shadowOf(Looper.getMainLooper()).idle();

        float x = sticker.getX();
        float y = sticker.getY();
        touch(sticker, MotionEvent.ACTION_DOWN, 300, 200);
        touch(sticker, MotionEvent.ACTION_MOVE, 330, 220);
        // A drag of 30 px right and 20 px down moves the sticker by the same amount, showing that
        // the drag follows the touch delta and not the absolute touch position.
        assertEquals(x + 30, sticker.getX(), 0.01);
        assertEquals(y + 20, sticker.getY(), 0.01);

        // Child 2 of the sticker is the resize handle; dragging it 12 px right widens the sticker
        // by 12 px, and its 5 px vertical move is not checked.
        View handle = sticker.getChildAt(2);
        int width = sticker.getLayoutParams().width;
        touch(handle, MotionEvent.ACTION_DOWN, 600, 400);
        touch(handle, MotionEvent.ACTION_MOVE, 612, 405);
        assertEquals(width + 12, sticker.getLayoutParams().width);
    }

    @Test
    public void stickerDraggedBeforeItsImageLoadsStaysPut() {
        StickerImageView sticker = sticker(launch().get());
        // Clearing the drawable recreates the state before the logo has loaded; a drag must then
        // leave the sticker where it was.
        sticker.setImageDrawable(null);
        float x = sticker.getX();
        touch(sticker, MotionEvent.ACTION_DOWN, 300, 200);
        touch(sticker, MotionEvent.ACTION_MOVE, 330, 220);
        assertEquals(x, sticker.getX(), 0.01);
    }

    @Test
    public void stillModeComesBackFromTheBackgroundWithOnlyItsOwnCamera() {
        ActivityController<CameraActivity> controller = launch();
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After coming back from the background in still mode only the single camera is reopened,
        // and the camera pair stays null.
        assertNull(controller.get().mCameraPair);
        assertNotNull(controller.get().mCamera);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta state; the event is recycled once
        // dispatched because obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void controlsOpenSettingsTheAlbumAndImport() {
        int[] buttons = {R.id.settingsButton, R.id.photoAlbumButton, R.id.import_image_button};
        Class<?>[] screens = {SettingsActivity.class, ActivityHome.class, ImportedImageActivity.class};
        // A new activity is launched each round because every button finishes the camera screen as
        // it starts the next one.
        for (int i = 0; i < buttons.length; i++) {
            CameraActivity activity = launch().get();
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void captureModeAndShutterSettingSurviveARestart() {
        ActivityController<CameraActivity> first = launch();
        // Square mode is chosen and JSShowOnlyOneButton is set false before destroy; the second
        // launch must restore both, as its 480 px width, white square label and hidden second
        // shutter show.
        first.get().findViewById(R.id.tvSquareRatio).performClick();
        new SharedPrefsHelper(app).setPrefBooleanForKey(false, "JSShowOnlyOneButton");
        first.pause().stop().destroy();

        CameraActivity second = launch().get();
        assertEquals(480, second.findViewById(R.id.llCameraPreview).getWidth());
        assertEquals(Color.WHITE, ((TextView) second.findViewById(R.id.tvSquareRatio)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.captureButton2).getVisibility());

        // Square, then 4:3: the app comes back at 4:3
        second.findViewById(R.id.tvDefaultRatio).performClick();
        assertEquals(ModeManager.CaptureMode.STILL_NORMAL, modeAfterPause(second));
    }

    static ModeManager.CaptureMode modeAfterPause(CameraActivity activity) {
        // onPause is called directly because that is where the mode gets written; a new
        // ModeManager then reads back what was stored.
        activity.onPause();
        return new ModeManager(activity).getCurrentCaptureMode();
    }
}
