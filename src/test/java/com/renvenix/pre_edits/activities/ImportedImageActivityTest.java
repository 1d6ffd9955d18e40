/*
 * Drives ImportedImageActivity from the picture chooser it opens on start, through showing the
 * chosen image under the banners and logo, to saving a composited JPEG. The picked image arrives
 * as an activity result delivered between pause and resume, as it would on return from the
 * chooser, and the saved file is checked at known pixels. The remaining tests cover saving with no
 * image and the buttons that lead to settings, a new chooser or back to the camera.
 */
package com.renvenix.pre_edits.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.customviews.StickerImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.renvenix.pre_edits.AppTestSupport.decode;
import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.idleUntil;
import static com.renvenix.pre_edits.AppTestSupport.near;
import static com.renvenix.pre_edits.AppTestSupport.savedFiles;
import static com.renvenix.pre_edits.AppTestSupport.stripedPicture;
import static com.renvenix.pre_edits.activities.CameraActivityTest.chooseLogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportedImageActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshApp();
    }

    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void importedImageIsShownUnderTheBannersAndSavedWithThem() throws Exception {
        chooseLogo(app);
        // Right alignment is stored directly so the top banner's gravity can be checked against
        // it.
        new SharedPrefsHelper(app).setPrefIntForKey(Settings.TextAlignment.RIGHT.ordinal(), "JSTopBannerAlignmentKey");
        File picture = stripedPicture(new File(app.getCacheDir(), "import.jpg"), 400, 300, Color.BLUE);

        ActivityController<ImportedImageActivity> controller = Robolectric.buildActivity(ImportedImageActivity.class).setup();
        ImportedImageActivity activity = controller.get();
        // setup has already opened the chooser; its intent is taken here and answered with the
        // file's URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Pausing before the result and resuming after it follows the order Android uses when the
        // chooser returns.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        controller.resume();
        ImageView image = activity.findViewById(R.id.imageView);
        // Waiting for an intrinsic height of 480 rather than for any drawable makes sure the
        // picture, scaled up from its 300 px height, is in place before sizes are read.
        idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicHeight() == 480);

        View overlay = activity.findViewById(R.id.rlOverlayParent);
        assertEquals(640, overlay.getLayoutParams().width);
        assertEquals(480, overlay.getLayoutParams().height);
        TextView top = activity.findViewById(R.id.tvTopBanner);
        assertEquals("www.photo-banner.example", top.getText().toString());
        assertEquals(Gravity.RIGHT, top.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        StickerImageView sticker = (StickerImageView) ((FrameLayout) activity.findViewById(R.id.flLogoHolder)).getChildAt(0);
        assertEquals(View.VISIBLE, sticker.getVisibility());

        // Tapping the image toggles the control row: the first tap hides it and the second shows
        // it again.
        image.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttons_layout).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_layout).getVisibility());
        // The scale buttons resize the sticker with the same 111 and 99 steps as the camera
        // screen's zoom buttons.
        activity.findViewById(R.id.scale_up_button).performClick();
        assertEquals(111, sticker.getLayoutParams().width);
        activity.findViewById(R.id.scale_down_button).performClick();
        assertEquals(99, sticker.getLayoutParams().width);

        CameraActivityTest.waitForLogo(sticker);
        activity.findViewById(R.id.capture_button).performClick();
        idleUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file keeps the picked picture's 400x300 size; the overlay centre at 320,240
        // scaled by 400/640 lands at 200,150.
        Bitmap saved = decode(savedFiles("PreEdit_Image.jpg")[0]);
        assertEquals(400, saved.getWidth());
        // Banners are 10 percent of the 300 px height, so rows 5 and 295 fall inside the white top
        // and bottom bars.
        assertTrue(near(saved.getPixel(2, 5), Color.WHITE, 10));
        assertTrue(near(saved.getPixel(2, 295), Color.WHITE, 10));
        assertTrue(near(saved.getPixel(60, 150), Color.BLUE, 10));
        // the logo, at the sticker's place scaled from the 640x480 overlay to the 400x300 image
        assertTrue(near(saved.getPixel(200, 150), Color.MAGENTA, 10));
    }

    @Test
    public void captureWithoutAnImageCannotBeSaved() {
        ImportedImageActivity activity = Robolectric.buildActivity(ImportedImageActivity.class).setup().get();
        activity.findViewById(R.id.capture_button).performClick();
        // Waiting for any toast and then comparing its text makes a wrong message fail the
        // assertion rather than time out.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles(".jpg").length);
    }

    @Test
    public void buttonsLeaveForTheCameraSettingsOrThePicker() {
        ImportedImageActivity activity = Robolectric.buildActivity(ImportedImageActivity.class).setup().get();
        // Discards the chooser opened at startup so the later check sees only the one started by
        // the import button.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.import_image).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Cancel starts the camera screen and finishes this one.
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(CameraActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }
}
