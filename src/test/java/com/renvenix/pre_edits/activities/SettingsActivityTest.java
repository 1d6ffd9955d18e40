/*
 * Robolectric tests that drive SettingsActivity through its views, toolbar and dialogs, then check
 * what it stores and what it starts. Edited banner text, alignment, opacities and the shutter
 * switch must show up in CameraActivity once the user leaves. A picked logo shows until it is
 * removed. The top banner stays covered while the purchase fails. Legal, Rate and Contact Us build
 * their screens and intents from remote-config JSON. State passes between activity instances only
 * through SharedPrefsHelper keys and Settings.getInstance, so each test finishes one controller
 * before opening the next screen. CameraActivityTest supplies launch() and sticker() for reading
 * the camera screen.
 */
package com.renvenix.pre_edits.activities;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renvenix.pre_edits.Helpers.RemoteConfigModel;
import com.renvenix.pre_edits.Helpers.SharedPrefsHelper;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.PlayBillingService;

import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static com.renvenix.pre_edits.AppTestSupport.idleUntil;
import static com.renvenix.pre_edits.AppTestSupport.stripedPicture;
import static com.renvenix.pre_edits.activities.CameraActivityTest.launch;
import static com.renvenix.pre_edits.activities.CameraActivityTest.sticker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Path relative to the working directory; the same file is served over HTTP in one test and
     * written straight into preferences in another.
     */
    static final String REMOTE_CONFIG = "stubs/remote-config/remote-config.json";
    private Application app;

    @Before
    public void setUp() {
        // Each test gets the Application from freshApp() and uses it for preferences, files and
        // Settings lookups.
        app = freshApp();
    }

    /**
     * setup() runs the whole start-up lifecycle; the controller is returned so tests can later
     * pause, stop or destroy the activity in a chosen order.
     */
    private static ActivityController<SettingsActivity> openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * Takes the oldest started intent from the shadow's queue, so each call consumes one start; it
     * throws NullPointerException if nothing was started.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void editedSettingsAreSavedOnLeavingAndShownByTheCamera() {
        // Bottom alignment is saved as the enum ordinal before the screen opens, so the check
        // below proves the activity reads it on create.
        new SharedPrefsHelper(app).setPrefIntForKey(Settings.TextAlignment.RIGHT.ordinal(), "JSBottomBannerAlignmentKey");
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        // With no saved text, the default prompt is shown.
        assertEquals("⬅️ Tap settings to get started", ((EditText) activity.findViewById(R.id.bottomBannerText)).getText().toString());
        // The selected alignment button is dimmed to 0.5 while unselected ones stay at 1, so RIGHT
        // shows as 0.5 and LEFT as 1.
        assertEquals(0.5f, activity.findViewById(R.id.buttonBottomRight).getAlpha(), 0);
        assertEquals(1f, activity.findViewById(R.id.buttonBottomLeftAlign).getAlpha(), 0);
        // The banner background bar starts at its full 255.
        assertEquals(255, ((SeekBar) activity.findViewById(R.id.seekBarBannerBackground)).getProgress());
        assertTrue(((Switch) activity.findViewById(R.id.showShutterSwitch)).isChecked());

        ((EditText) activity.findViewById(R.id.bottomBannerText)).setText("Shot at the fair");
        activity.findViewById(R.id.buttonBottomLeftAlign).performClick();
        // Clicking LEFT moves the dimmed state onto it.
        assertEquals(0.5f, activity.findViewById(R.id.buttonBottomLeftAlign).getAlpha(), 0);
        ((SeekBar) activity.findViewById(R.id.seekBarBannerBackground)).setProgress(128);
        ((SeekBar) activity.findViewById(R.id.seekBarLogoOpacity)).setProgress(51);
        ((Switch) activity.findViewById(R.id.showShutterSwitch)).setChecked(false);
        // Back both starts CameraActivity and finishes settings, which is where the edits are
        // expected to be saved.
        activity.onBackPressed();
        assertEquals(CameraActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
        // The settings screen is torn down before the camera starts, so the camera can only see
        // what was persisted.
        controller.pause().stop().destroy();

        CameraActivity camera = launch().get();
        TextView bottom = camera.findViewById(R.id.tvBottomBanner);
        assertEquals("Shot at the fair", bottom.getText().toString());
        // Masking drops the vertical gravity bits, so only left/right alignment is compared.
        assertEquals(Gravity.LEFT, bottom.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Background progress 128 reaches the banner drawable as alpha 128 unchanged.
        assertEquals(128, bottom.getBackground().getAlpha());
        // 51 / 255 = 0.2, within 0.001.
        assertEquals(0.2f, sticker(camera).getAlpha(), 0.001);
        // Turning the shutter switch off hides the second capture button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.captureButton2).getVisibility());
    }

    @Test
    public void toolbarUpAlsoSavesAndGoesToTheCamera() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.bottomBannerText)).setText("Up");
        // android.R.id.home is the toolbar's up arrow, which should act like back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(CameraActivity.class.getName(), startedClass(activity));
        // Reading the key after only pause() shows the text is written by the time the activity
        // pauses.
        controller.pause();
        assertEquals("Up", new SharedPrefsHelper(app).getStringForPrefsKey("JSABottomRowTextKey"));
    }

    @Test
    public void pickedLogoIsShownAndUsedUntilRemoved() throws Exception {
        // A 200x200 striped magenta picture; pixel (2, 2) later proves the thumbnail shows this
        // file.
        File logo = stripedPicture(new File(app.getCacheDir(), "logo.png"), 200, 200, Color.MAGENTA);
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        ImageView thumbnail = activity.findViewById(R.id.thumbNailImageView);
        // The placeholder's width is recorded so removal can be checked against it.
        int placeholderWidth = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.removeButton).getVisibility());

        activity.findViewById(R.id.photoLibButton).performClick();
        // The photo library button opens a chooser for a result rather than a plain activity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // the picker covers the screen, so the result comes between onPause and onResume
        controller.pause();
        // The chosen file comes back as the result's data URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        // The thumbnail is already updated before resume runs.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(2, 2));
        controller.resume();
        // The remove button only turns visible once the activity resumes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeButton).getVisibility());
        controller.pause().stop().destroy();

        ActivityController<CameraActivity> camera = launch();
        // The saved logo makes the camera's sticker visible.
        assertEquals(View.VISIBLE, sticker(camera.get()).getVisibility());
        camera.pause().stop().destroy();

        ActivityController<SettingsActivity> again = openSettings();
        ((EditText) again.get().findViewById(R.id.bottomBannerText)).setText("Kept");
        ((SeekBar) again.get().findViewById(R.id.seekBarBannerBackground)).setProgress(64);
        // Removing the logo must leave unsaved edits to text and background untouched.
        again.get().findViewById(R.id.removeButton).performClick();
        assertEquals("Kept", ((EditText) again.get().findViewById(R.id.bottomBannerText)).getText().toString());
        assertEquals(64, ((SeekBar) again.get().findViewById(R.id.seekBarBannerBackground)).getProgress());
        ImageView placeholder = again.get().findViewById(R.id.thumbNailImageView);
        // Matching the starting width shows the placeholder image is back.
        assertEquals(placeholderWidth, ((BitmapDrawable) placeholder.getDrawable()).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, again.get().findViewById(R.id.removeButton).getVisibility());
        again.pause().stop().destroy();
        // Once destroyed, the logo URI is cleared in Settings and the camera hides its sticker as
        // GONE.
        assertNull(Settings.getInstance(app).getLogoImageUri());
        assertEquals(View.GONE, sticker(launch().get()).getVisibility());
    }

    @Test
    public void topBannerStaysLockedWhilePurchaseGoesUnpaid() {
        SettingsActivity activity = openSettings().get();
        // With no purchase, a cover lies over the top banner and its text field is disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_banner_layout_cover).getVisibility());
        assertFalse(activity.findViewById(R.id.topBannerText).isEnabled());

        // Tapping the cover opens the purchase prompt dialog.
        activity.findViewById(R.id.top_banner_layout_cover).performClick();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the start triggered by the positive button is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InAppPurchaseActivity.class.getName(), startedClass(activity));

        // Robolectric only records the start, so the purchase screen is built by hand.
        InAppPurchaseActivity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
        Button buy = purchase.findViewById(R.id.purchase_button);
        // Waits until the button shows TOP_BANNER_PRICE, which means the price has loaded.
        idleUntil(() -> PlayBillingService.TOP_BANNER_PRICE.equals(buy.getText().toString()));
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This purchase fails: the error toast carries the code, the button is re-enabled and no
        // purchase is recorded.
        assertEquals("Error making purchase: Code101", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isEnabled());
        assertFalse(Settings.getInstance(app).topBannerPurchased());

        // Setting the purchase flag directly is enough for a newly opened screen to drop the cover
        // and enable the text.
        Settings.getInstance(app).setTopBannerPurchased(true);
        SettingsActivity unlocked = openSettings().get();
        assertEquals(View.GONE, unlocked.findViewById(R.id.top_banner_layout_cover).getVisibility());
        assertTrue(unlocked.findViewById(R.id.topBannerText).isEnabled());
    }

    @Test
    public void legalShowsTheTermsFetchedFromTheRemoteConfig() throws Exception {
        byte[] served = Files.readAllBytes(Paths.get(REMOTE_CONFIG));
        // A local HTTP server on port 8765 answers /remote-config.json with the file's bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/remote-config.json", exchange -> {
            // The length header is set to the exact byte count before the body is written.
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served);
            }
        });
        server.start();
        try {
            launch();
            // Launching the camera is expected to fetch the config; the wait ends once a
            // RemoteConfigModel built with false has content.
            idleUntil(() -> new RemoteConfigModel(app, false).contentString != null);
        } finally {
            // The server is stopped even if the wait fails, freeing the port for later tests.
            server.stop(0);
        }
        // The expected terms are the "content" field of the served JSON.
        String terms = new org.json.JSONObject(new String(served, StandardCharsets.UTF_8)).getString("content");

        SettingsActivity activity = openSettings().get();
        activity.findViewById(R.id.buttonLegal).performClick();
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), legal.getComponent().getClassName());
        // The activity is built from the recorded intent so any extras it carries reach
        // LegalActivity.
        LegalActivity legalActivity = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        assertEquals(terms, ((TextView) legalActivity.findViewById(R.id.legalText)).getText().toString());
    }

    @Test
    public void rateOpensTheListingAndContactUsMailsSupport() throws Exception {
        String served = new String(Files.readAllBytes(Paths.get(REMOTE_CONFIG)), StandardCharsets.UTF_8);
        // The config JSON is stored under "TermsAndConditions" in the app's preferences file, so
        // no server is needed here.
        app.getSharedPreferences("com.renvenix.pre-edits", 0).edit().putString("TermsAndConditions", served).commit();
        SettingsActivity activity = openSettings().get();

        activity.findViewById(R.id.buttonRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the "playStoreListing" URL from that JSON as a VIEW intent.
        assertEquals(new org.json.JSONObject(served).getString("playStoreListing"), rate.getDataString());

        activity.findViewById(R.id.buttonContactUs).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Contact Us wraps its SEND intent in a chooser; the real intent sits in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@pre-edits.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must carry the Android release and the device model.
        assertTrue(body.contains("Android " + android.os.Build.VERSION.RELEASE));
        assertTrue(body.contains(android.os.Build.MODEL));
    }
}
