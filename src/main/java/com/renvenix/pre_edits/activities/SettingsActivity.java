/*
 * Settings screen for the camera overlay: banner text, alignment and opacity, the logo image and
 * its opacity, and two switches, all held in the shared Settings instance. onResume copies
 * Settings into the widgets through loadAndSetData and applies the top-banner purchase gate.
 * onPause copies the widgets back through setDataAndSave, which ends with saveSettings. Every
 * registered view's clicks go through the one onClick switch, which dispatches to photo picking,
 * alignment, purchase, legal, rating and support actions. A picked logo comes back through
 * onActivityResult, which writes straight into Settings; the onResume that follows reloads it into
 * the widgets.
 */
package com.renvenix.pre_edits.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.renvenix.pre_edits.Helpers.DeviceVersionDetailsHelper;
import com.renvenix.pre_edits.Helpers.ImageHelpers;
import com.renvenix.pre_edits.Helpers.MessagingHandler;
import com.renvenix.pre_edits.Helpers.RemoteConfigModel;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;

import java.io.IOException;

/**
 * Implements View.OnClickListener itself, so one handler serves every view wired in getUIRefs.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private Button addFromAppButton, addFromPhotoLibButton, removeLogoImageButton;
    private ImageButton buttonTopLeftAlign, buttonTopCentreAlign, buttonTopRightAlign;
    private ImageButton buttonBottomLeftAlign, buttonBottomCentreAlign, buttonBottomRightAlign;
    private SeekBar seekBarLogoOpacity, seekBarBannerBackground;
    private ImageView thumbNailImageView;
    /**
     * Logo URI mirrored from Settings by loadAndSetData and written back by setDataAndSave; the
     * picker result does not set it directly, so it changes only through a reload.
     */
    private Uri bitmapUri;
    private EditText topBannerText, bottomBannerText;
    private RelativeLayout topBannerLayoutCover;
    private Settings settings;
    private Switch showSecondShutterButton, saveWithoutPreEdits;
    private Button buttonLegal, buttonRate, buttonContactUs;

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int SELECT_PICTURE_ID = 1;

    private void saveConfiguration() {

    }

    private void loadSetting() {

    }

    private void getImageFromPhotoLib() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_ID);
    }

    /**
     * Reloading is what clears bitmapUri. Without it, the next onPause would write the old URI
     * back into settings. The widgets are saved first, so the reload keeps the user's edits.
     */
    private void removePhotoSelection() {
        setDataAndSave();
        // Clearing the thumbnail is what makes loadAndSetData show the placeholder and hide the
        // remove button.
        settings.setThumbNailLogoImage(null);
        settings.setLogoImageUri(null);
        loadAndSetData();
    }

    /**
     * Android delivers this before onResume, so the URI and bitmaps stored here are reloaded into
     * bitmapUri and the thumbnail right away, and the next onPause writes the new URI rather than
     * the old one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // only handle a successful image pick
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE_ID) {

            // Get the Uri of data
            Uri selectedImageUri = data.getData();

            try {
                // The image is decoded twice: a 600 version kept in Settings as the logo and a 160
                // version for the thumbnail. If the second decode throws, the new logo image is
                // already set while the URI and thumbnail keep their old values.
                Bitmap bitmapLogoImage = ImageHelpers.getThumbnail(selectedImageUri, 600, this);

                settings.setLogoImage(bitmapLogoImage);

                Bitmap bitmap = ImageHelpers.getThumbnail(selectedImageUri, 160, this);

                thumbNailImageView.setImageBitmap(bitmap);

                settings.setLogoImageUri(selectedImageUri);
                settings.setThumbNailLogoImage(bitmap);

            } catch (IOException e) {
                MessagingHandler.showLongToast("Error getting image", this);
                e.printStackTrace();
            }


        }
    }

    private void loadTermsAndConditions() {
        Intent i = new Intent(this, LegalActivity.class);
        startActivity(i);
    }

    private void sendSupportEmail() {

        String systemVersion = DeviceVersionDetailsHelper.getOSVersion();
        String device = DeviceVersionDetailsHelper.getDeviceName();
        String[] emailAddresses = {settings.supportEmailAddress};
        // Blank lines and a separator lead the body, leaving room for the user's message above the
        // OS version and device name.
        String body = "\n\n ===========================\n\n" +
                systemVersion + "\n" +
                device;

        // The chooser lets the user pick a mail app; EXTRA_EMAIL takes an array, hence the
        // one-element array above.
        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Pre-Edits Support");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Fetched before the views, so that loadAndSetData in the onResume after onCreate has both
        // the Settings instance and every view reference.
        settings = Settings.getInstance(this);

        //toolbar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed; the up
        // arrow it enables is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setStatusBar();
        getUIRefs();

    }

    @Override
    public void onResume() {
        super.onResume();
        // setPurchaseState runs on every resume, so the gate is checked again whenever the screen
        // returns to the front, including after InAppPurchaseActivity.
        loadAndSetData();
        setPurchaseState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here covers every way of leaving: back, up, the legal, purchase, email or browser
        // screens, and the photo picker.
        setDataAndSave();
    }

    @Override
    public void onBackPressed() {
        // Starts CameraActivity explicitly instead of returning through the back stack; finish
        // runs first, then the camera is started.
        Intent i = new Intent(this, CameraActivity.class);
        finish();
        startActivity(i);
    }

    private void getUIRefs() {
        addFromPhotoLibButton = findViewById(R.id.photoLibButton);
        removeLogoImageButton = findViewById(R.id.removeButton);
        thumbNailImageView = findViewById(R.id.thumbNailImageView);
        seekBarLogoOpacity = findViewById(R.id.seekBarLogoOpacity);
        seekBarBannerBackground = findViewById(R.id.seekBarBannerBackground);
        buttonTopLeftAlign = findViewById(R.id.buttonTopLeftAlign);
        buttonTopCentreAlign = findViewById(R.id.buttonTopCentreAlign);
        buttonTopRightAlign = findViewById(R.id.buttonTopRightAlign);
        buttonBottomLeftAlign = findViewById(R.id.buttonBottomLeftAlign);
        buttonBottomCentreAlign = findViewById(R.id.buttonBottomCentre);
        buttonBottomRightAlign = findViewById(R.id.buttonBottomRight);
        topBannerLayoutCover = findViewById(R.id.top_banner_layout_cover);
        topBannerText = findViewById(R.id.topBannerText);
        bottomBannerText = findViewById(R.id.bottomBannerText);
        showSecondShutterButton = findViewById(R.id.showShutterSwitch);
        saveWithoutPreEdits = findViewById(R.id.switchSaveOriginal);
        buttonLegal = findViewById(R.id.buttonLegal);
        buttonRate = findViewById(R.id.buttonRate);
        buttonContactUs = findViewById(R.id.buttonContactUs);

        // Only these views get click handling; the switches, seek bars and bottom text are read
        // directly in setDataAndSave instead of reacting to each change.
        addFromPhotoLibButton.setOnClickListener(this);
        thumbNailImageView.setOnClickListener(this);
        removeLogoImageButton.setOnClickListener(this);
        buttonTopLeftAlign.setOnClickListener(this);
        buttonTopCentreAlign.setOnClickListener(this);
        buttonTopRightAlign.setOnClickListener(this);
        buttonBottomLeftAlign.setOnClickListener(this);
        buttonBottomCentreAlign.setOnClickListener(this);
        buttonBottomRightAlign.setOnClickListener(this);
        buttonLegal.setOnClickListener(this);
        buttonRate.setOnClickListener(this);
        buttonContactUs.setOnClickListener(this);
        topBannerText.setOnClickListener(this);
        topBannerLayoutCover.setOnClickListener(this);
    }

    private void setPurchaseState() {
        // When not purchased, the cover is shown over the top banner and the text is disabled, so
        // taps reach the cover and open purchaseTopBar; once purchased, GONE removes the cover
        // from layout entirely.
        if (settings.topBannerPurchased()) {
            topBannerLayoutCover.setVisibility(View.GONE);
            topBannerText.setEnabled(true);
        }
        else {
            topBannerLayoutCover.setVisibility(View.VISIBLE);
            topBannerText.setEnabled(false);
        }
    }

    private void setAlignmentButtonsDefaultPosition() {
        // Reads the stored alignments and applies them again, which also passes the same values
        // back to Settings.
        setTopBarSelection(settings.getTopBarAlignment());
        setBottomBarSelection(settings.getBottomBarAlignment());
    }

    private void setTopBarSelection(Settings.TextAlignment alignment) {
        // All three buttons are reset to full opacity before the chosen one is dimmed to 0.5, so
        // exactly one shows as selected: CENTER, for example, leaves left and right at 1 and
        // centre at 0.5. The alignment is then handed to Settings.
        buttonTopLeftAlign.setAlpha(1f);
        buttonTopRightAlign.setAlpha(1f);
        buttonTopCentreAlign.setAlpha(1f);
        switch (alignment) {
            case LEFT:
                buttonTopLeftAlign.setAlpha(0.5f);
                break;
            case RIGHT:
                buttonTopRightAlign.setAlpha(0.5f);
                break;
            case CENTER:
                buttonTopCentreAlign.setAlpha(0.5f);
                break;
        }

        settings.setTopBarAlignment(alignment);
    }

    private void purchaseTopBar() {
        // Cancel only dismisses; Purchase opens InAppPurchaseActivity, and the purchase state is
        // checked again in onResume when the user returns.
        new AlertDialog.Builder(this)
                .setTitle("In App Purchase")
                .setMessage("An In App Purchase is required to set the top banner")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPurchase();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void openPurchase() {
        Intent i = new Intent(this, InAppPurchaseActivity.class);
        startActivity(i);
    }

    /**
     * Same reset-then-dim scheme as setTopBarSelection, applied to the bottom banner buttons.
     */
    private void setBottomBarSelection(Settings.TextAlignment alignment) {
        buttonBottomLeftAlign.setAlpha(1f);
        buttonBottomRightAlign.setAlpha(1f);
        buttonBottomCentreAlign.setAlpha(1f);
        switch (alignment) {
            case LEFT:
                buttonBottomLeftAlign.setAlpha(0.5f);
                break;
            case RIGHT:
                buttonBottomRightAlign.setAlpha(0.5f);
                break;
            case CENTER:
                buttonBottomCentreAlign.setAlpha(0.5f);
                break;
        }

        settings.setBottomBarAlignment(alignment);
    }

    @Override
    public void onClick(View v) {
        // Switches on view IDs; the photo button and the thumbnail both open the picker, and an ID
        // with no case does nothing.
        switch (v.getId()) {
            case R.id.photoLibButton: {
                getImageFromPhotoLib();
                break;
            }
            case R.id.thumbNailImageView: {
                getImageFromPhotoLib();
                break;
            }
            case R.id.removeButton: {
                removePhotoSelection();
                break;
            }
            case R.id.buttonTopRightAlign: {
                setTopBarSelection(Settings.TextAlignment.RIGHT);
                break;
            }
            case R.id.buttonTopCentreAlign: {
                setTopBarSelection(Settings.TextAlignment.CENTER);
                break;
            }
            case R.id.buttonTopLeftAlign: {
                setTopBarSelection(Settings.TextAlignment.LEFT);
                break;
            }
            case R.id.top_banner_layout_cover: {
                purchaseTopBar();
                break;
            }
            case R.id.buttonBottomRight: {
                setBottomBarSelection(Settings.TextAlignment.RIGHT);
                break;
            }
            case R.id.buttonBottomCentre: {
                setBottomBarSelection(Settings.TextAlignment.CENTER);
                break;
            }
            case R.id.buttonBottomLeftAlign: {
                setBottomBarSelection(Settings.TextAlignment.LEFT);
                break;
            }
            case R.id.buttonLegal: {
                loadTermsAndConditions();
                break;
            }
            case R.id.buttonRate: {
                // Builds a RemoteConfigModel on the spot and opens its playStoreListingURL with
                // ACTION_VIEW.
                RemoteConfigModel model = new RemoteConfigModel(this, false);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.playStoreListingURL));
                startActivity(browserIntent);
                break;
            }
            case R.id.buttonContactUs: {
                sendSupportEmail();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, finishes this screen and
        // starts CameraActivity, the same as back.
        Intent i = new Intent(this, CameraActivity.class);
        finish();
        startActivity(i);
        return super.onOptionsItemSelected(item);
    }

    private void loadAndSetData(){

        String topBarString = settings.getTopBarText();
        String bottomBarString = settings.getBottomBarText();

        topBannerText.setText(topBarString);
        bottomBannerText.setText(bottomBarString);

        Settings.TextAlignment topBarAlignment = settings.getTopBarAlignment();
        Settings.TextAlignment bottomBarAlignment = settings.getBottomBarAlignment();

        int topBarOpacity = settings.getTopBarOpacity();
        int bottomBarOpacity = settings.getBottomBarOpacity();

        // The one banner background seek bar is loaded from the top banner opacity.
        seekBarBannerBackground.setProgress(topBarOpacity);

        // The hidden remove button and the placeholder are set first and replaced only when
        // Settings holds a thumbnail, so after removePhotoSelection the screen shows the
        // placeholder with the button hidden.
        removeLogoImageButton.setVisibility(View.INVISIBLE);

        //set image view to placeholder
        Bitmap placeholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.logo_icon);
        thumbNailImageView.setImageBitmap(placeholderImage);

        // Kept so setDataAndSave can write the URI back unchanged; reloading here is what picks up
        // a URI set by onActivityResult or cleared by removePhotoSelection.
        bitmapUri = settings.getLogoImageUri();

        //if Bitmap present then update the thumbnail image view
        if (settings.getThumbNailLogoImage() != null) {
            thumbNailImageView.setImageBitmap(settings.getThumbNailLogoImage());
            removeLogoImageButton.setVisibility(View.VISIBLE);
        }

        int logoImageOpacity = settings.getLogoOpacity();

        seekBarLogoOpacity.setProgress(logoImageOpacity);

        // Restores which alignment buttons show as selected from the stored alignments.
        setAlignmentButtonsDefaultPosition();


        //Settings
        showSecondShutterButton.setChecked(settings.showTwoShutterButtons);
        saveWithoutPreEdits.setChecked(settings.saveOriginal);
    }

    /**
     * Copies every widget value into Settings and calls saveSettings last, so what is stored
     * includes all of them.
     */
    private void setDataAndSave() {

        settings.setTopBarText(topBannerText.getText().toString());
        settings.setBottomBarText(bottomBannerText.getText().toString());
        settings.setTopBarOpacity(seekBarBannerBackground.getProgress());
        // One seek bar value goes to both top and bottom opacity; progress 40, for example, sets
        // both to 40.
        settings.setBottomBarOpacity(seekBarBannerBackground.getProgress());
        settings.setLogoOpacity(seekBarLogoOpacity.getProgress());
        settings.setLogoImageUri(bitmapUri);

        //Settings
        settings.showTwoShutterButtons = showSecondShutterButton.isChecked();
        settings.saveOriginal = saveWithoutPreEdits.isChecked();
        settings.saveSettings();
    }


}
