/*
 * Lets the user pick a picture from the device, shows it fitted to the screen height under the
 * configured top and bottom text banners and an optional movable logo sticker, and saves the
 * composited result as a PNG. onCreate looks up the views and opens the picker at once.
 * onActivityResult passes the chosen Uri to Glide, and the bitmap it delivers is stored in
 * imageBitmap and used to size the preview container. onResume applies banner text, opacity,
 * alignment and logo from Settings again on every resume, so changes made on the settings screen
 * show on return. The capture button packs the bitmap, sticker and preview size into a SnapInfo
 * and passes it to SaveImageTask, which composites and writes the file on a background thread.
 */
package com.renvenix.pre_edits.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenix.pre_edits.Helpers.DisplayUtils;
import com.renvenix.pre_edits.Helpers.FileNamingHelper;
import com.renvenix.pre_edits.Helpers.MessagingHandler;
import com.renvenix.pre_edits.MediaCompositing.StillImageComposition;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.customviews.StickerImageView;
import com.renvenix.pre_edits.pojo.SnapInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImportedImageActivity extends BaseActivity implements View.OnClickListener {
    private final String LOG_TAG = ImportedImageActivity.class.getSimpleName();
    private ImageView imageView;
    private StickerImageView iv_sticker;
    /**
     * Full-size bitmap from the picker, kept unscaled for saving while the view shows a scaled
     * copy; it stays null until a picture has loaded, and captureTapped passes whatever it holds.
     */
    private Bitmap imageBitmap;
    private Button cancelButton;
    private Button captureButton;
    private ImageButton importImage;
    /**
     * Request code that onActivityResult checks to recognise the picker's reply.
     */
    private static final int SELECT_PICTURE_ID = 1; // ID for the image select
    private ImageButton settingsButton;
    /**
     * Assigned in setUpInterfaceElements, which runs from onResume; setBannerSizes,
     * setBannerAlignment and setLogoOpacity all read it, so they must run after that assignment.
     */
    private Settings settings;
    private Button bZoomIn;
    private Button bZoomOut;
    private TextView tvBottomBar;

    private RelativeLayout buttonsLayout;
    private FrameLayout flashLayer;
    private TextView tvTopBar;
    /**
     * Container that setBackgroundImage resizes to the displayed image; its height sets the banner
     * sizes, and its size is recorded as the view-finder size when saving.
     */
    private RelativeLayout rlPreviewParent;
    private FrameLayout flLogoHolder;
    private TextView scaleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imported_image);

        getInterfaceElements();

        // The picker opens as soon as the screen is created, so the preview stays empty until a
        // picture comes back.
        selectPhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the picker and from SettingsActivity, so
        // the overlay always reflects the current settings.
        setUpInterfaceElements();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    public void onBackPressed() {
        // Back always leads to CameraActivity, not to whatever came before on the back stack; this
        // screen is finished first so it does not stay behind.
        Intent i = new Intent(this, CameraActivity.class);
        finish(); //Kill the activity from which you will go to next activity
        startActivity(i);

    }




    private void getInterfaceElements() {

        // get the main view
        this.imageView = findViewById(R.id.imageView);
        this.imageView.setAdjustViewBounds(true);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // layout that contains the main functional buttons
        this.buttonsLayout = findViewById(R.id.buttons_layout);

        // VIEW: cancel button - close main
        this.cancelButton = findViewById(R.id.cancel_button);


        // VIEW: scale_up button - scale up logo
        this.bZoomIn = findViewById(R.id.scale_up_button);

        // VIEW: scale_down button - scale down logo
        this.bZoomOut = findViewById(R.id.scale_down_button);

        // VIEW: button to launch settings view
        this.settingsButton = findViewById(R.id.settings_button);

        // VIEW: button to capture image
        this.captureButton = findViewById(R.id.capture_button);


        // VIEW: button to import an image from the photo library
        this.importImage = findViewById(R.id.import_image);


        this.flLogoHolder = findViewById(R.id.flLogoHolder);


        // The sticker is built in code rather than in the layout and shows the launcher icon until
        // setUpInterfaceElements loads the user's logo.
        iv_sticker = new StickerImageView(this);

        this.rlPreviewParent = findViewById(R.id.rlOverlayParent);
        iv_sticker.setImageResource(R.mipmap.ic_launcher);
        flLogoHolder.addView(iv_sticker);

        // bottom text bar with tappable editable text
        this.tvBottomBar = findViewById(R.id.tvBottomBanner);

        // top text bar with tappable editable text
        this.tvTopBar = findViewById(R.id.tvTopBanner);


        // view which flashes on screen as image is captured
        this.flashLayer = findViewById(R.id.flashLayer);



        this.scaleTextView = findViewById(R.id.logo_size_text);


        // listen for taps on main views
        this.imageView.setOnClickListener(this);
        // Every tappable view shares the single onClick below, which dispatches by view id.
        this.cancelButton.setOnClickListener(this);
        this.bZoomIn.setOnClickListener(this);
        this.bZoomOut.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.importImage.setOnClickListener(this);


    }




    private void setUpInterfaceElements() {
        hideStatusBar(true);

        // get reference to the settings
        settings = Settings.getInstance(this);
        //get the text and image settings chosen by user
        String topText = settings.getTopBarText();
        String bottomText = settings.getBottomBarText();
        int topBannerOpacity = settings.getTopBarOpacity();
        int bottomBannerOpacity = settings.getBottomBarOpacity();

        Uri bitmapUri = settings.getLogoImageUri();
        settings.getLogoImage();

        // Must come after settings is assigned above, because setLogoOpacity reads from it.
        setLogoOpacity();




        // TOP BANNER
        // if there is a top banner text to display then show it
        if (!TextUtils.isEmpty(topText)) {

            // make the top text banner visible
            tvTopBar.setVisibility(View.VISIBLE);
            tvTopBar.setText(topText);

            // Set opacity of top text banner background
            tvTopBar.getBackground().setAlpha(topBannerOpacity);
        }
        // if there is no text hide the banner
        else {
            // hide the top text bar
            tvTopBar.setVisibility(View.GONE);
        }



        // BOTTOM BANNER
        // if there is a bottom banner text to display then show it
        if (!TextUtils.isEmpty(bottomText)) {

            // make the bottom text banner visible
            tvBottomBar.setVisibility(View.VISIBLE);
            tvBottomBar.setText(bottomText);

            // Set opacity of bottom text banner background
            tvBottomBar.getBackground().setAlpha(bottomBannerOpacity);

        }
        // if there is no text hide the banner
        else {
            // hide the bottom text bar
            tvBottomBar.setVisibility(View.GONE);
        }



        // get the uri for any custom image selected
        if (bitmapUri != null) {
            // If the sticker reports that the Uri could not be loaded, the stored logo bitmap is
            // used instead; if that is null as well, the sticker keeps its previous image.
            boolean imageIsSet  = iv_sticker.setImageUri(bitmapUri);
            if(!imageIsSet){
                //Load a preset image
                Bitmap logo = settings.getLogoImage();
                if(logo != null){
                    iv_sticker.setImageBitmap(logo);
                }
            }
            // The sticker and its zoom controls are shown whenever a logo Uri is set, even if both
            // loads above failed.
            iv_sticker.setVisibility(View.VISIBLE);
            scaleTextView.setVisibility(View.VISIBLE);
            bZoomIn.setVisibility(View.VISIBLE);
            bZoomOut.setVisibility(View.VISIBLE);
        }
        else{
            iv_sticker.setVisibility(View.GONE);
            // The controls become INVISIBLE and keep their layout space, while the sticker becomes
            // GONE and takes none.
            scaleTextView.setVisibility(View.INVISIBLE);
            bZoomIn.setVisibility(View.INVISIBLE);
            bZoomOut.setVisibility(View.INVISIBLE);
        }

        // Alignment and sizing come last, after visibility and text are set.
        setBannerAlignment();
        setBannerSizes();
    }


    private void selectPhoto(){
        getImageFromPhotoLib();
    }







    private void animateFlash() {
        // cause the image to flash then fade for screen capture
        if (flashLayer != null) {
            // The layer turns fully opaque at once, which gives the flash.
            flashLayer.setAlpha(1);

            // fadeout animation
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            // With the 500 ms offset below, the layer stays opaque for half a second and then
            // fades over one second, 1.5 s in all.
            alpha.setDuration(1000);

            // start fading out after a short delay
            alpha.setStartOffset(500);

            // persist the alpha value after animation.
            alpha.setFillAfter(true);

            // listen for animation events
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // perform when animation begins


                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // perform when animation ends
                    flashLayer.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // perform when animation repeats
                }
            });


            // start animation
            flashLayer.startAnimation(alpha);
        }
    }


    private void setBannerSizes(){

        // The 100 ms delay lets the layout pass that follows setBackgroundImage finish, so
        // getHeight reports the new container height; a height of 0 would give zero-height
        // banners.
        rlPreviewParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                double previewHeight = rlPreviewParent.getHeight();

                double bannerSizeAsPercentageOfViewFinderSize = settings.bannerHeightAsPercentageOfFrameHeight;

                double perc = previewHeight/100;

                // Example: a 1200 px preview gives 12 px per percent, so a 10 percent setting
                // gives 120 px banners with 40 px text.
                double bannerHeight = perc * bannerSizeAsPercentageOfViewFinderSize;

                tvTopBar.setHeight((int)bannerHeight);
                tvBottomBar.setHeight((int)bannerHeight);


                float textHeight = (float) bannerHeight /3;


                // Pixel units keep the text size in step with the pixel banner height instead of
                // being scaled as sp.
                tvTopBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
                tvBottomBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            }
        }, 100);


    }




    private void setBannerAlignment(){
        Settings.TextAlignment alignment = settings.getTopBarAlignment();
        // Any value other than LEFT or RIGHT falls to the default and centres the text.
        switch(alignment){
            case LEFT:
                tvTopBar.setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                tvTopBar.setGravity(Gravity.RIGHT);
                break;
            default:
                tvTopBar.setGravity(Gravity.CENTER);

        }

        alignment = settings.getBottomBarAlignment();
        switch(alignment){
            case LEFT:
                tvBottomBar.setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                tvBottomBar.setGravity(Gravity.RIGHT);
                break;
            default:
                tvBottomBar.setGravity(Gravity.CENTER);

        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){


            case R.id.imageView:
                imageViewTapped();
                break;

            // Same destination as the back button, but the camera is started before this activity
            // finishes.
            case R.id.cancel_button:
                Intent cameraIntent = new Intent(this, CameraActivity.class );
                startActivity(cameraIntent);
                finish();
                break;
            case R.id.capture_button:
                captureTapped();
                break;
            case R.id.settings_button:
                settingsTapped();

                break;
            case R.id.import_image:
                getImageFromPhotoLib();
                break;
            case R.id.scale_up_button:
                scaleUpTapped();
                break;
            case R.id.scale_down_button:
                scaleDownTapped();
                break;
            default:
                break;

        }
    }



    private void imageViewTapped() {

        // Tapping the picture shows or hides the control row; INVISIBLE keeps its space, so the
        // layout does not shift.
        if (buttonsLayout.getVisibility() == View.VISIBLE) {
            buttonsLayout.setVisibility(View.INVISIBLE);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
        }


    }



    private void scaleUpTapped() {
        iv_sticker.scaleUp();
    }

    private void scaleDownTapped() {
        iv_sticker.scaleDown();
    }

    private void captureTapped() {
        // The sticker's control items are hidden before its state goes to the save task, and
        // nothing here shows them again.
        iv_sticker.setControlItemsHidden(true);

        SnapInfo snap = new SnapInfo();
        snap.context = this;
        snap.bitmap = imageBitmap;

        snap.logo = iv_sticker;
        // The preview size is read at tap time, after setBackgroundImage has sized the container.
        snap.viewFinderHeight = rlPreviewParent.getHeight();
        snap.viewFinderWidth = rlPreviewParent.getWidth();
        // Saving runs in the background, so the flash below starts at once and does not wait for
        // the file to be written.
        new SaveImageTask(snap).execute();

        // show the image flash on screen for experience
        animateFlash();

    }



    private void getImageFromPhotoLib(){


        // create intent to pick a file (image type)
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        // User will see activity choose image
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_ID);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, leaving the current picture or the empty preview as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_ID) {
                Uri selectedImageUri = data.getData();
                // Only exceptions thrown while starting the Glide request are caught here; the
                // load itself finishes later in the callback.
                try{
                    displayImage(selectedImageUri);
                }
                catch (Exception ex){
                    MessagingHandler.showLongToast("Error getting image", this);
                    ex.printStackTrace();
                }
            }
        }
    }



    private void displayImage(Uri uri) {

        // Glide decodes the Uri off the main thread and passes the bitmap to onResourceReady on
        // the main thread; the placeholder shows meanwhile.
        Glide.with(this)
                .load(uri)
                .asBitmap()
                .placeholder(R.mipmap.ic_launcher)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        setBackgroundImage(resource);
                    }
                });
    }


    private void setBackgroundImage(Bitmap bitmap){

        // save the original bitmap
        this.imageBitmap = bitmap;

        // find h,w ratio of captured image
        float assetHeight = bitmap.getHeight();
        float assetWidth = bitmap.getWidth();


        // save the screen height
        DisplayUtils disp = DisplayUtils.getInstance(this);
        float dispHeight = disp.getmHeight();

        float newHeight = 0;
        float newWidth = 0;

        // find the aspect ratio of the image
        float imageAspectRatio = assetWidth / assetHeight;

        // Example with a 1080 px display height: a 4:3 image becomes 1440x1080, a square one
        // 1080x1080, and a 3000x2000 image falls through to the general case, 1080x3000/2000 =
        // 1620 wide.
        if (imageAspectRatio == (4.0f/3.0f)) {
            newHeight = dispHeight;
            newWidth = (4 * dispHeight)/3;
        }
        else if (imageAspectRatio == 1.0f ) {
            newHeight = dispHeight;
            newWidth = dispHeight;
        }
        else {

            newHeight = dispHeight;
            newWidth = (newHeight * assetWidth) / assetHeight; // preserves aspect ratio of image taken
        }


        // set the photo to be the image
        this.imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, false));

        // The container is rounded up while the bitmap size is truncated, so for a width of 1619.7
        // the bitmap is 1619 px and the container 1620 px, never smaller than the image.
        this.rlPreviewParent.getLayoutParams().height = (int) Math.ceil(newHeight);
        this.rlPreviewParent.getLayoutParams().width = (int) Math.ceil(newWidth);

        rlPreviewParent.invalidate();

        // The banners are resized again because the container height has just changed.
        setBannerSizes();
    }



    private void settingsTapped() {

        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }


    private void setLogoOpacity(){
        int logoOpacity = settings.getLogoOpacity();

        // Converts the stored 0 to 255 value to the 0 to 1 range that View.setAlpha takes; 128
        // gives about 0.5.
        float opacity =((float)logoOpacity)/255;

        // iv_sticker is created in getInterfaceElements during onCreate, before onResume calls
        // this method.
        if(iv_sticker !=null){
            iv_sticker.setAlpha(opacity);
        }


    }

    /**
     * Shows a progress dialog on the main thread, composites and writes the PNG on a background
     * thread, then reports the result and removes the dialog back on the main thread.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {


        String filename;
        SnapInfo snap;
        /**
         * Starts true and is cleared on each failure path in doInBackground; onPostExecute reads
         * it to choose the toast.
         */
        boolean fileSaved = true;
        ProgressDialog progressDialog;
        int imageWidth;
        int imageHeight;

        public SaveImageTask(SnapInfo newSnap) {

            this.snap = newSnap;
        }

        private void showLoading(){
            progressDialog = new ProgressDialog(ImportedImageActivity.this);

            String title = "Please wait...";
            String message = "Saving Image...";

            progressDialog.setTitle(title);
            progressDialog.setMessage(message);

            // The dialog cannot be dismissed by touch or back, so it stays up until onPostExecute.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        private void dismissLoading(){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // start the loading animation
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // find the location of the sd card
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            // create the pre Edits directory
            File pictureFileDir = new File(sdDir, "/PreEdits");
            // mkdirs is only tried when the directory is missing, and failure is reported only if
            // that creation fails.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                fileSaved = false;
                Log.d(LOG_TAG, "Can't create directory to save image.");
            }
            else{
                // The file name comes from the helper and is joined to the directory path.
                String photoFile = FileNamingHelper.uniquePreEditsPhotoName();



                filename = pictureFileDir.getPath() + File.separator + photoFile;
                try {

                    Log.d(LOG_TAG, "New Image saved:" + photoFile);

                    // Banners are composited first and the logo only when visible, so the logo is
                    // drawn on top of the banners.
                    Bitmap bitmap = snap.image();
                    imageWidth = bitmap.getHeight();
                    imageHeight = bitmap.getHeight();

                    StillImageComposition comp = new StillImageComposition(snap.context);

                    // composite any banners
                    bitmap = comp.compositeBannersOverImage(bitmap);
                    if(snap.logoIsVisible()){
                        bitmap = comp.compositeLogoOverImage(bitmap, snap);


                    }
                    OutputStream fOut = null;
                    File file = new File(filename);
                    fOut = new FileOutputStream(file);
                    // PNG is lossless, and Bitmap.compress ignores the quality value for it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 98, fOut);
                    fOut.close();


                    String[] filesToAdd = {
                            filename
                    };
                    // The media scan makes the new file show up in gallery apps; its callback only
                    // logs.
                    MediaScannerConnection.scanFile(ImportedImageActivity.this, filesToAdd, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            Log.i("preEdits", "scanning completed");
                        }
                    });


                }
                catch (Exception error) {
                    Log.d(LOG_TAG, "File" + filename + "not saved: "
                            + error.getMessage());
                    fileSaved = false;
                }
                finally {
                    // A collection is requested after the large bitmaps are handled, whether or
                    // not the save succeeded.
                    System.gc();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // show the image was saved
            if(fileSaved){
                // onPostExecute runs on the main thread, so toasts and dialog calls are allowed
                // here.
                Toast.makeText(ImportedImageActivity.this, "Image saved", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(ImportedImageActivity.this, "Image could not be saved.", Toast.LENGTH_LONG).show();
            }

            // stop the loading animaiton
            dismissLoading();
            // The status bar is hidden again once the dialog is gone.
            hideStatusBar(true);
        }
    }


}
