/*
 * Runs the capture screen: a camera viewfinder with optional top and bottom text banners and a
 * movable logo sticker, saving still photos or recorded videos with those overlays composited in.
 * Setup follows the capture mode held in ModeManager. Still modes open a Camera directly through
 * CameraPreview and PhotoHandler, while video mode gets a CameraWrapper, binds it to a
 * DefaultVideoRecorder and previews on a SurfaceView. A still shot goes from takePicture to
 * PhotoHandler.onPictureTaken, which packs the viewfinder geometry into a SnapInfo for
 * ComposeAndSaveImageTask to crop, composite, write and media-scan; the shared counter drives the
 * saving spinner.
 */
package com.renvenix.pre_edits.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.renvenix.pre_edits.Helpers.CameraHelpers;
import com.renvenix.pre_edits.Helpers.DisplayUtils;
import com.renvenix.pre_edits.Helpers.FileManagementHelper;
import com.renvenix.pre_edits.Helpers.FileNamingHelper;
import com.renvenix.pre_edits.Helpers.ModeManager;
import com.renvenix.pre_edits.Helpers.RemoteConfigModel;
import com.renvenix.pre_edits.Helpers.VideoCameraSizeHelper;
import com.renvenix.pre_edits.MediaCompositing.StillImageComposition;
import com.renvenix.pre_edits.MediaCompositing.VideoComposition;
import com.renvenix.pre_edits.MediaCompositing.VideoCompositionAsyncTask;
import com.renvenix.pre_edits.R;
import com.renvenix.pre_edits.Settings;
import com.renvenix.pre_edits.customviews.CameraPreview;
import com.renvenix.pre_edits.customviews.StickerImageView;
import com.renvenix.pre_edits.gallery.activity.ActivityHome;
import com.renvenix.pre_edits.pojo.SnapInfo;
import com.renvenix.pre_edits.video.BaseRecorder;
import com.renvenix.pre_edits.video.CameraHelper;
import com.renvenix.pre_edits.video.CameraWrapper;
import com.renvenix.pre_edits.video.DefaultVideoRecorder;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Values held in mCurrentRatio. RATIOSQUARE makes the save task cut a centred square and makes
     * PhotoHandler report the viewfinder width as its height.
     */
    public static final int RATIO43 = 1;
    public static final int RATIOSQUARE = 2;
    private final String LOG_TAG = "CameraActivity";
    /**
     * Still-mode camera, opened in initCamera and freed and nulled by releaseCamera. takePicture
     * and handleFlash skip or toast when it is null. Video mode uses mCameraPair instead.
     */
    public Camera mCamera;
    public Camera.PictureCallback mPicture;
    public CameraPreview mPreview;
    public SharedPreferences prefs;
    /**
     * Created in the constructor, so it binds to the thread that builds the activity. initCamera
     * and setSquareRatio post their work through it with a 200 ms delay.
     */
    Handler cameraHandler = new Handler();
    //     Main structural elements
    private RelativeLayout rlParent; // Use a relative layout so all components placed relative to screen boundaries
    /**
     * Number of still saves in progress. It is only changed inside runOnUiThread posts: raised
     * when a ComposeAndSaveImageTask starts, lowered once when that task ends, and read by
     * updateSaveSpinner.
     */
    int counter = 0;
    LinearLayout video_layout;
    private Context myContext;
    //    Buttons
    private ImageButton settingsButton, albumButton, ibFlash;
    private Button captureButton;
    private Button captureButtonRight;
    private Button bZoomIn, bZoomOut;
    private ImageButton importImageButton;
    private TextView tvDefaultRatio, tvSquareRatio, tvVideoRecord;
    //   Text Views >>
    private TextView tvTopBar;
    private TextView tvBottomBar;
    private StickerImageView iv_sticker;
    private TextView scaleTextView;
    private LinearLayout llCameraPreview; // Hosts the camera preview, sized per selected aspect ratio
    private RelativeLayout rlPreviewParent; // Parent overlay frame for stickers and labels
    private FrameLayout flLogoHolder;
    private FrameLayout flashLayer;
    // Image State
    private Bitmap bitmap;
    private int imageHeight, imageWidth; // Currently selected aspect ratio
    // Settings Layer
    private Settings settings;
    private ModeManager modeManager;
    private Handler mCaptureHandler;
    //    Device Details
    private DisplayUtils mDisplayUtils;
    private int mCurrentRatio;  // RATIO43 or RATIOSQUARE
    //        Video Recording
    private DefaultVideoRecorder mRecorder;
    //        Current camera details
    public CameraWrapper mCameraPair;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private ProgressBar savingProgress;
    /**
     * width holds the largest supported video width found by get_max_width_Video. It starts at 0,
     * so the first reported size always raises it.
     */
    int deviceHeight, deviceWidth, width;

    /**
     * Starts in the 4:3 ratio; onResume then applies whatever ratio ModeManager has stored.
     */
    public CameraActivity() {
        mCurrentRatio = RATIO43;
    }

    /**
     * Binds every control from activity_camera, so it must run after setContentView. The logo
     * sticker is built in code and added to flLogoHolder, which is brought to the front of its
     * parent. All clicks are handled in onClick.
     */
    private void setUpViews() {
        rlParent = findViewById(R.id.rlParent);
        settingsButton = findViewById(R.id.settingsButton);
        captureButton = findViewById(R.id.captureButton);
        captureButtonRight = findViewById(R.id.captureButton2);
        albumButton = findViewById(R.id.photoAlbumButton);
        bZoomIn = findViewById(R.id.bZoomIn);
        bZoomOut = findViewById(R.id.bZoomOut);
        scaleTextView = findViewById(R.id.scaleTextView);
        llCameraPreview = findViewById(R.id.llCameraPreview);
        rlPreviewParent = findViewById(R.id.rlOverlayParent);
        ibFlash = findViewById(R.id.ibFlash);
        flLogoHolder = findViewById(R.id.flLogoHolder);
        iv_sticker = new StickerImageView(this);
        iv_sticker.setImageResource(R.mipmap.ic_launcher);
        flLogoHolder.addView(iv_sticker);
        // Text Bars
        tvBottomBar = findViewById(R.id.tvBottomBanner);
        tvTopBar = findViewById(R.id.tvTopBanner);
        // Flash simulator
        flashLayer = findViewById(R.id.flashLayer);
        importImageButton = findViewById(R.id.import_image_button);
        // Ratios
        tvSquareRatio = findViewById(R.id.tvSquareRatio);
        tvDefaultRatio = findViewById(R.id.tvDefaultRatio);
        tvVideoRecord = findViewById(R.id.switch_options);
        video_layout = findViewById(R.id.videoPreview);

        // The spinner starts hidden; updateSaveSpinner shows it only while counter is positive.
        savingProgress = findViewById(R.id.centreProgressBar);
        savingProgress.setVisibility(View.INVISIBLE);

        settingsButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        captureButtonRight.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        bZoomIn.setOnClickListener(this);
        bZoomOut.setOnClickListener(this);
        ibFlash.setOnClickListener(this);
        importImageButton.setOnClickListener(this);
        tvSquareRatio.setOnClickListener(this);
        tvDefaultRatio.setOnClickListener(this);
        tvVideoRecord.setOnClickListener(this);
        flLogoHolder.bringToFront();
    }

    //    Video Recorder Configuration
    private void initRecorder() {

        // Any earlier recorder is released first so only one recorder holds the camera wrapper.
        // The new one is bound to the current mCameraPair, so that must be set before this runs.
        // prepare runs on a background thread (see prepareRecorder), so each callback hops to the
        // UI thread before changing the shutter look. Only onStart shows the recording background;
        // every other outcome restores the ready one.
        if (mRecorder != null) mRecorder.release();
        mRecorder = new DefaultVideoRecorder(myContext);
        mRecorder.bindCamera(mCameraPair);

        mRecorder.setOnRecordingListener(new BaseRecorder.OnRecordingListener() {
            @Override
            public void onPrepared() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUIState(false);
                    }
                });

            }

            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUIState(true);
                    }
                });

            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only this one error code shows a toast. A non-numeric message shows
                            // none.
                            if (Integer.parseInt(msg) == -1007)
                                Toast.makeText(getApplicationContext(), "Video error", Toast.LENGTH_SHORT).show();


                        } catch (NumberFormatException ignore) {

                        }
                        setUIState(false);
                    }
                });

            }

            @Override
            public void onFailure() {
                // Goes through onError with a null message. Integer.parseInt(null) throws
                // NumberFormatException, so no toast appears and only the ready state is restored.
                onError(null);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUIState(false);
                    }
                });

            }

            @Override
            public void onCancel() {
                // Chains to onFailure and so to onError(null), giving the same silent reset.
                onFailure();
            }
        });
    }

    /**
     * Called from startCameraPreview once the preview has started. A RuntimeException from prepare
     * is caught and printed here rather than shown to the user.
     */
    private void prepareRecorder() {
        // Prepare the recorder off the UI thread
        new Thread() {
            @Override
            public void run() {
                try {
                    mRecorder.prepare();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Both shutters change together, so the optional right-hand button always matches the left.
     */
    private void setUIState(boolean enable) {
        // Switches the shutter buttons between the ready and recording backgrounds
        if (!enable) {

            captureButton.setBackgroundResource(R.drawable.shutter_recording_ready);
            captureButtonRight.setBackgroundResource(R.drawable.shutter_recording_ready);

        } else {

            captureButton.setBackgroundResource(R.drawable.shutter_recording);
            captureButtonRight.setBackgroundResource(R.drawable.shutter_recording);
        }

    }

    // Loads the Pre-Edits Data and Camera object
    private void reinitializeCameraPhoto() {
        // Order matters: initPreEdit needs settings and the views bound by setUpViews. initCamera
        // only posts its work, so the camera actually opens about 200 ms after this method
        // returns.
        settings = Settings.getInstance(this);
        initPreEdit();
        hideStatusBar(true);

        initCamera();
        setBannerAlignment();
        setLogoOpacity();
    }

    //    Delete empty files left by unfinished videos
    public void eraseBlankVideos() {

        // Runs on start, on stop and during screen setup. Only zero-length files are removed,
        // whatever their name or extension, so saved photos and composited videos stay.
        File pictureFileDir = FileManagementHelper.pictureFileDirectory();
        if (pictureFileDir.exists()) {
            for (File file : pictureFileDir.listFiles()) {
                if (file.length() == 0) {
                    file.delete();
                }

            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setKeepScreenOn(true);
        // Without a camera wrapper there is nothing to preview, and the toast is the only signal.
        if (mCameraPair == null) {
            Toast.makeText(getApplicationContext(), "CameraPair is null", Toast.LENGTH_LONG).show();
            return;
        }

        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Losing the recording surface finishes the activity. The lock uses mSurfaceHolder, which
     * refreshTheRecordingSurface sets in video mode, the only mode that registers this callback.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        synchronized (mSurfaceHolder) {
            finish();
        }

    }

    /**
     * Sizes the viewfinder, overlay and flash layer to a 4:3 box. Its height is the display height
     * from DisplayUtils, and its width is that height times 4/3, truncated: a height of 1080 gives
     * a width of 1440.
     */
    private void setDefaultRatio() {
        int deviceHeight = mDisplayUtils.getmHeight();
        int widthTemp = (int) (deviceHeight * (4.0f / 3.0f));

        imageHeight = deviceHeight;
        imageWidth = widthTemp;
        this.setPreviewDimensions(widthTemp, deviceHeight);
        mCurrentRatio = RATIO43;
    }

    private void setSquareRatio() {
        // Applies a height-by-height square, for example 1080 by 1080, only after 200 ms.
        // mCurrentRatio keeps its old value until then, so a photo taken in that window is
        // composed with the previous ratio.
        cameraHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int deviceHeight = mDisplayUtils.getmHeight();
                imageHeight = deviceHeight;
                imageWidth = deviceHeight;
                CameraActivity.this.setPreviewDimensions(deviceHeight, deviceHeight);

                mCurrentRatio = RATIOSQUARE;
            }
        }, 200);


    }

    /**
     * Keeps the preview host, the sticker and banner overlay, and the flash layer the same size,
     * so the overlays line up with the viewfinder. Each cast needs RelativeLayout.LayoutParams, so
     * all three views must sit directly in a RelativeLayout.
     */
    private void setPreviewDimensions(int width, int height) {
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) llCameraPreview.getLayoutParams();
        mParams.height = height;
        mParams.width = width;

        llCameraPreview.setLayoutParams(mParams);
        RelativeLayout.LayoutParams mOverlayParams = (RelativeLayout.LayoutParams) rlPreviewParent.getLayoutParams();
        mOverlayParams.height = height;
        mOverlayParams.width = width;
        rlPreviewParent.setLayoutParams(mOverlayParams);
        RelativeLayout.LayoutParams mFlashParams = (RelativeLayout.LayoutParams) flashLayer.getLayoutParams();
        mFlashParams.height = height;
        mFlashParams.width = width;
        flashLayer.setLayoutParams(mFlashParams);
        rlParent.requestLayout();

    }

    private void setLogoOpacity() {
        int logoOpacity = settings.getLogoOpacity();
        // The stored opacity is on the 0–255 alpha scale and View.setAlpha takes 0–1, so a stored
        // 128 becomes about 0.50.
        float opacity = logoOpacity / 255f;

        if (iv_sticker != null) {
            iv_sticker.setAlpha(opacity);
        }
    }

    /**
     * Applies the saved banner texts and logo to the overlay. A banner is shown only when its text
     * is non-empty, and its background takes the stored 0–255 opacity as the drawable alpha. The
     * zoom buttons and scale label follow the logo: they are INVISIBLE, keeping their layout
     * space, when no logo URI is stored, while the sticker itself is GONE.
     */
    private void initPreEdit() {
        this.hideStatusBar(true);
        settings = Settings.getInstance(this);
        settings.getLogoImage();
        String topBarString = settings.getTopBarText();
        String bottomBarString = settings.getBottomBarText();
        int topBarOpacity = settings.getTopBarOpacity();
        int bottomBarOpacity = settings.getBottomBarOpacity();
        Uri bitmapUri = settings.getLogoImageUri();

        setLogoOpacity();


        if (!TextUtils.isEmpty(topBarString)) {
            tvTopBar.setVisibility(View.VISIBLE);
            tvTopBar.setText(topBarString);
            tvTopBar.getBackground().setAlpha(topBarOpacity);

        } else {
            tvTopBar.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bottomBarString)) {
            tvBottomBar.setVisibility(View.VISIBLE);
            tvBottomBar.setText(bottomBarString);
            tvBottomBar.getBackground().setAlpha(bottomBarOpacity);
        } else {
            tvBottomBar.setVisibility(View.GONE);
        }
        if (bitmapUri != null) {
            // setImageUri reports failure by returning false, and the stored bitmap is then the
            // fallback. The sticker is made visible either way.
            if (!iv_sticker.setImageUri(bitmapUri)) {
                // failed to set URI, fall back to the stored bitmap
                if (settings.getLogoImage() != null) {
                    iv_sticker.setImageBitmap(settings.getLogoImage());
                }
            }
            iv_sticker.setVisibility(View.VISIBLE);
            scaleTextView.setVisibility(View.VISIBLE);
            bZoomIn.setVisibility(View.VISIBLE);
            bZoomOut.setVisibility(View.VISIBLE);
        } else {
            iv_sticker.setVisibility(View.GONE);
            scaleTextView.setVisibility(View.INVISIBLE);
            bZoomIn.setVisibility(View.INVISIBLE);
            bZoomOut.setVisibility(View.INVISIBLE);
        }
    }


    private void setBannerSizes() {
        // Waits 100 ms so the viewfinder has a measured height, then makes each banner the
        // configured percentage of it. The font size is a third of the banner height, in pixels.
        // Example: a 1080-pixel viewfinder at 10 percent gives 10.8 × 10 = 108 pixels per banner
        // and a 36-pixel font.
        llCameraPreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Look-up pre-sets
                double viewfinderHeight = llCameraPreview.getHeight();
                double bannerSizeAsPercentageOfViewFinderSize = settings.bannerHeightAsPercentageOfFrameHeight;
                // convert
                double percentage = viewfinderHeight / 100;
                double bannerHeight = percentage * bannerSizeAsPercentageOfViewFinderSize;
                // Assign
                tvTopBar.setHeight((int) bannerHeight);
                tvBottomBar.setHeight((int) bannerHeight);
                // assume one line of text
                float fontSize = (float) bannerHeight / 3;
                tvTopBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                tvBottomBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            }
        }, 100);
    }

    /**
     * Scans the camera's supported video sizes, falling back to preview sizes when none are
     * reported, and keeps the largest width in the width field. It only ever raises that field.
     * getCameraPair opens the back camera first if no wrapper exists yet.
     */
    private void get_max_width_Video() {
        if (getCameraPair() == null) {
            Toast.makeText(this, "Could not get the camera. Please restart the App", Toast.LENGTH_LONG).show();
        } else {
            Camera cam = mCameraPair.getCamera();
            if (cam != null) {
                Camera.Parameters params = cam.getParameters();
                List<Camera.Size> sizes = params.getSupportedVideoSizes();
                if (sizes == null) {
                    sizes = params.getSupportedPreviewSizes();
                }
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size result = sizes.get(i);
                    if (result.width > width) {
                        width = result.width;

                    }
                }
            } else {
                Toast.makeText(this, "Could not get the camera. Please restart the App", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * In video mode the same button starts and stops recording; in either still mode it takes a
     * photo.
     */
    private void what_should_captureButton_Do() {
        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
            shootVideo();
        } else {
            takePicture();
        }
    }

    private void setBannerAlignment() {
        Settings.TextAlignment topBarAlignment = settings.getTopBarAlignment();
        // Any value other than LEFT or RIGHT falls to the default branch and centres the text
        // horizontally. Every branch keeps the text vertically centred.
        switch (topBarAlignment) {
            case LEFT:
                tvTopBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case RIGHT:
                tvTopBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                tvTopBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // bottom
        Settings.TextAlignment bottomBarAlignment = settings.getBottomBarAlignment();
        switch (bottomBarAlignment) {
            case LEFT:
                tvBottomBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case RIGHT:
                tvBottomBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                tvBottomBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void onClick(View v) {
        // In still mode a ratio tap only changes the layout in place. From video mode it goes
        // through revertToCameraCaptureWithNormalRatio, which tears down recording and restarts
        // the activity. Entering video mode releases the still camera and rebuilds the screen with
        // a fresh setContentView in initialiseCameraScreen. Settings, album and import each start
        // another screen and finish this one.
        switch (v.getId()) {
            case R.id.tvDefaultRatio:
                if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
                    modeManager.setModeStillNormal();
                    changeToDefault();
                } else {
                    revertToCameraCaptureWithNormalRatio(true);
                }
                break;

            case R.id.tvSquareRatio:
                if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
                    modeManager.setModeStillSquare();
                    changeToSquare();
                } else {
                    // Passing false selects the square still mode.
                    revertToCameraCaptureWithNormalRatio(false);
                }
                break;
            case R.id.switch_options:
                if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
                    modeManager.setModeVideo();
                    // commit writes the flag synchronously, before the camera is released. onStart
                    // and initialiseCameraScreen reset it to no.
                    prefs.edit().putString("should_del_first_file", "yes").commit();
                    releaseCamera();
                    initialiseCameraScreen();
                }
                break;
            case R.id.captureButton:
                what_should_captureButton_Do();
                break;
            case R.id.settingsButton:
                // close this instance and start settings
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(settingsIntent);
                finish();
                break;
            case R.id.import_image_button:
                importImage();
                break;
            case R.id.ibFlash:
                // Passes the still camera. In video mode mCamera is null, so the tap changes
                // nothing.
                handleFlash(mCamera);
                break;
            case R.id.photoAlbumButton:
                Intent photoAlbumIntent = new Intent(this, ActivityHome.class);
                this.startActivity(photoAlbumIntent);
                finish();
                break;
            case R.id.captureButton2:
                what_should_captureButton_Do();
                break;
            case R.id.bZoomOut:
                iv_sticker.scaleDown();

                break;
            case R.id.bZoomIn:

                iv_sticker.scaleUp();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves video mode. It stores the chosen still mode and stops any recording with true, as
     * onPause does. It then releases the recorder and the camera wrapper and relaunches the same
     * intent. finish triggers onPause, which saves the mode, so the new instance comes up in still
     * mode.
     */
    public void revertToCameraCaptureWithNormalRatio(Boolean isNormalRatio) {

        if (isNormalRatio) {

            modeManager.setModeStillNormal();
        } else {
            modeManager.setModeStillSquare();
        }

        prefs.edit().putString("should_del_first_file", "yes").commit();
        try {
            if (mRecorder.isRecording() && mRecorder != null) {
                mRecorder.stopRecording(true);
            }

            if (mRecorder != null) mRecorder.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mCameraPair != null) {
            // lock takes the camera back before the preview stops and the wrapper is released; the
            // field is then nulled so getCameraPair would reopen it.
            mCameraPair.getCamera().lock();
            mCameraPair.getCamera().stopPreview();
            mCameraPair.release();
            mCameraPair = null;
        }
        finish();
        startActivity(getIntent());
    }

    /**
     * Any mode other than the two still modes is treated as video.
     */
    private void setSelectorFromStoredValues() {
        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.STILL_NORMAL) {
            changeToDefault();
        } else if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.STILL_SQUARE) {
            changeToSquare();
        } else {
            changeToVideoRecord();
        }
    }

    /**
     * White marks the active option and grey the others. The three change* methods differ only in
     * which option is white and which ratio they apply; video uses the 4:3 layout.
     */
    private void changeToSquare() {
        tvDefaultRatio.setTextColor(Color.GRAY);
        tvSquareRatio.setTextColor(Color.WHITE);
        tvVideoRecord.setTextColor(Color.GRAY);
        setSquareRatio();
        setBannerSizes();


    }


    private void changeToDefault() {
        tvDefaultRatio.setTextColor(Color.WHITE);
        tvSquareRatio.setTextColor(Color.GRAY);
        tvVideoRecord.setTextColor(Color.GRAY);
        setDefaultRatio();
        setBannerSizes();
    }

    private void changeToVideoRecord() {
        tvDefaultRatio.setTextColor(Color.GRAY);
        tvSquareRatio.setTextColor(Color.GRAY);
        tvVideoRecord.setTextColor(Color.WHITE);
        setDefaultRatio();
        setBannerSizes();

    }

    /**
     * A press while recording stops the recording and starts composition. Otherwise recording
     * starts first; then the sticker and the current viewfinder size are packed into a SnapInfo,
     * and VideoComposition builds and saves an overlay bitmap from them.
     */
    private void shootVideo() {
        if (mRecorder.isRecording()) {
            stopRecording();

        } else {

                mRecorder.startRecording();
                SnapInfo snap = new SnapInfo();
                snap.context = this;
                snap.logo = iv_sticker;
                snap.viewFinderHeight = llCameraPreview.getHeight();
                snap.viewFinderWidth = llCameraPreview.getWidth();
                VideoComposition.createAndSaveOverlayBitmap(snap, this);

        }
    }

    /**
     * Passes false, where onPause and revertToCameraCaptureWithNormalRatio pass true. The written
     * file is then handed to VideoCompositionAsyncTask together with this activity.
     */
    private void stopRecording() {
        File pictureFileDir = FileManagementHelper.pictureFileDirectory();
        mRecorder.stopRecording(false);
        // The recorder always writes to watermarked1.mp4 in the picture directory.
        new VideoCompositionAsyncTask(pictureFileDir + "/" + DefaultVideoRecorder.OUTPUT_FILE_NAME, getApplicationContext(), this).execute();
    }

    /**
     * Hides the sticker's control items, then captures 30 ms later on mCaptureHandler; the JPEG is
     * delivered to mPicture, a PhotoHandler. A RuntimeException from the capture call is logged to
     * Crashlytics and shown with the same toast as a missing camera.
     */
    private void takePicture() {
        iv_sticker.setControlItemsHidden(true);
        mCaptureHandler.postDelayed
                (
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mCamera != null) {
                                        mCamera.takePicture(null, null, mPicture);
                                        // The flash overlay runs as soon as capture is requested,
                                        // before the picture arrives.
                                        animateFlash();
                                    } else {
                                        Toast.makeText(CameraActivity.this, "Camera not ready", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (RuntimeException ex) {

                                    Crashlytics.log(1, LOG_TAG, "Camera not ready run time");
                                    Toast.makeText(CameraActivity.this, "Camera not ready", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 30
                );

    }

    /**
     * Display the flash briefly to signal that a snapshot has been taken
     */
    private void animateFlash() {
        if (flashLayer != null) {
            // Alpha 1 makes the layer fully opaque at once. The animation holds it for the 500 ms
            // start offset, then fades it over 1000 ms. The end listener also sets the view alpha
            // to 0, because a view animation only changes how the view draws and leaves its own
            // alpha at 1.
            flashLayer.setAlpha(1.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setStartOffset(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // unused
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flashLayer.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // unused
                }
            });
            flashLayer.startAnimation(alphaAnimation);
        }
    }

    private void handleFlash(Camera mCamera) {
        // Cycle the flash mode on the camera: off -> on -> auto -> off
        if (mCamera != null && mCamera.getParameters() != null &&
                mCamera.getParameters().getSupportedFlashModes() != null) {

            // Each branch first checks that the target mode is supported. From ON the cycle goes
            // to AUTO, or straight to OFF when AUTO is missing; a mode outside the cycle, or an
            // unsupported target, leaves the mode as it is. The preview restarts after every tap,
            // even when nothing changed.
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = mCamera.getParameters().getFlashMode();


            List<String> supportedFlashModes = mCamera.getParameters().getSupportedFlashModes();
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
                    && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.setParameters(parameters);
                ibFlash.setImageResource(R.drawable.camera_flash_on);

            } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    ibFlash.setImageResource(R.drawable.camera_flash_auto);
                    mCamera.setParameters(parameters);
                } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    ibFlash.setImageResource(R.drawable.camera_flash_off);
                    mCamera.setParameters(parameters);
                }
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
                    && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                ibFlash.setImageResource(R.drawable.camera_flash_off);
            }
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    /**
     * Hands off to ImportedImageActivity and finishes, so onPause and onStop release the camera.
     */
    private void importImage() {
        Intent imageImport = new Intent(this, ImportedImageActivity.class);
        this.startActivity(imageImport);
        this.finish();
    }

    //    Clears the camera for switching between photo and video
    public void releaseCamera() {
        if (mCamera != null) {
            // The preview callback and the CameraPreview surface callback are removed before
            // release. isReleased tells CameraPreview the camera is gone, and nulling mCamera lets
            // initCamera open a fresh one.
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mPreview.isReleased = true;
            mCamera = null;
        }
    }

    /**
     * reloadObject only controls the device-support check. If the requested facing cannot be
     * opened and more than one camera exists, the opposite facing is tried, so asking for the back
     * camera can return the front one. The result is whether mCameraPair ended up set; on success
     * CameraHelper adds its attributes to the wrapper.
     */
    private boolean getCameraObject(boolean reloadObject, int cameraId) {
        if (reloadObject && !CameraHelper.isCameraSupported(this))
            return false;

        mCameraPair = CameraHelper.getCamera(cameraId);
        if (mCameraPair == null && Camera.getNumberOfCameras() > 1) {
            mCameraPair = CameraHelper.getCamera(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (mCameraPair != null) {
            CameraHelper.addCameraAttributes(this, mCameraPair);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Expects mCameraPair to be non-null. lock claims the camera before it is attached to
     * mSurfaceHolder. A failed setPreviewDisplay is only printed, and recorder preparation still
     * goes ahead.
     */
    private void startCameraPreview() {
        Camera mCamera = mCameraPair.getCamera();
        if (mCamera != null) {
            mCamera.lock();
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }

            prepareRecorder();

        }
    }


    private void refreshTheRecordingSurface() {
        // The SurfaceView is looked up once per instance, but the holder is fetched on every call.
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android versions and needed by older ones
        // for camera preview.
        if (mSurfaceView == null) mSurfaceView = findViewById(R.id.surface_camera);

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    private void initCamera() {
        // Runs 200 ms later on cameraHandler. The CameraPreview is created once, with whatever
        // mCamera holds at that moment, and is later pointed at the opened camera through
        // refreshCamera. Only the back-facing camera is opened, and a cameraID of -1 means none
        // was found.
        cameraHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPreview == null) {
                    mPreview = new CameraPreview(CameraActivity.this, mCamera);
                    llCameraPreview.addView(mPreview);
                    llCameraPreview.requestLayout();
                }

                if (!CameraHelpers.hasCamera(myContext)) {
                    Toast toast = Toast.makeText(myContext, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }

                if (mCamera == null) {
                    int cameraID = CameraHelpers.findBackFacingCamera();
                    if (cameraID == -1) {
                        Toast.makeText(CameraActivity.this, "Unable to get camera device", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            mCamera = Camera.open(cameraID);
                            mPicture = new PhotoHandler(CameraActivity.this);
                            mPreview.refreshCamera(mCamera);
                            Camera.Parameters params = mCamera.getParameters();

                            // Use the first supported picture size for both preview and capture
                            List<Camera.Size> supportedPicSizes = params.getSupportedPictureSizes();
                            if (supportedPicSizes != null && supportedPicSizes.size() > 0) {
                                // Index 0 is simply the first size the camera lists, and the
                                // preview is given the same dimensions. If the camera rejects
                                // them, setParameters throws into the catch below.
                                Camera.Size topPicSize = supportedPicSizes.get(0);
                                params.setPreviewSize(topPicSize.width, topPicSize.height);
                                params.setPictureSize(topPicSize.width, topPicSize.height);
                                mCamera.setParameters(params);
                                params.setPictureSize(topPicSize.width, topPicSize.height);

                            }

                        } catch (RuntimeException ex) {
                            // The toast appears only when opening itself failed; a failure after
                            // opening is logged only.
                            if (mCamera == null)
                                Toast.makeText(CameraActivity.this, "Error refreshing camera", Toast.LENGTH_SHORT).show();
                            Crashlytics.log("Error getting camera: Exception " + ex);
                        }
                    }
                    VideoCameraSizeHelper.setMaxRecordingResolutionForCamera(mCamera, myContext);
                }
            }
        },200);

    }

    /**
     * Every caller reaches this through a UI-thread post. The spinner is visible while any save is
     * outstanding, and a counter at or below zero hides it.
     */
    private void updateSaveSpinner() {

        Log.i(LOG_TAG, "Save count = " + counter);
        if (savingProgress != null) {
            if (counter <= 0) {
                savingProgress.setVisibility(View.INVISIBLE);
            } else {
                savingProgress.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Composes and writes one photo, plus an unedited copy when enabled, off the UI thread. snap
     * carries the JPEG bytes and the viewfinder and logo state captured at shutter time. fileSaved
     * starts true and flips on any failure; onPostExecute uses it to choose the toast and decide
     * whether the counter still needs lowering.
     */
    private class ComposeAndSaveImageTask extends AsyncTask<Void, Void, Void> {

        SnapInfo snap;
        boolean fileSaved = true;
        String filename;

        public ComposeAndSaveImageTask(SnapInfo newSnap) {
            this.snap = newSnap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String filePath;


            String photoFile = FileNamingHelper.uniquePreEditsPhotoName();
            // update the counter
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    counter++;
                    updateSaveSpinner();
                }
            });
            File pictureFileDir = FileManagementHelper.pictureFileDirectory();
            // If the directory can't be created, the task ends with nothing written. The counter
            // is lowered here because onPostExecute skips that when fileSaved is false.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                fileSaved = false;
                Log.d(LOG_TAG, "Can't create directory to save image.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        counter--;
                        updateSaveSpinner();
                    }
                });
            } else {

                filename = pictureFileDir.getPath() + File.separator + photoFile;

                Bitmap originalImage;
                OutputStream fOut = null;
                try {
                    originalImage = snap.image();

                    StillImageComposition composer = new StillImageComposition(snap.context);
                    originalImage = composer.cropLandscapeBitMapToAspectRatio(originalImage, snap);


                    Bitmap bitmap = originalImage;
                    // For the square ratio, an image wider than tall is cut to a centred
                    // height-by-height square. With a 1440 by 1080 image, diffX is (1440 − 1080) /
                    // 2 = 180, so columns 180 to 1259 are kept.
                    imageWidth = originalImage.getHeight();
                    imageHeight = originalImage.getHeight();
                    int diffX = (originalImage.getWidth() - originalImage.getHeight()) / 2;
                    if (mCurrentRatio == RATIOSQUARE) {
                        bitmap = Bitmap.createBitmap(originalImage, diffX, 0, imageWidth, imageHeight);
                    }

                    // Banners are always composited, and the logo only when snap reports it
                    // visible; each composer call returns the bitmap to use next.
                    bitmap = composer.compositeBannersOverImage(bitmap);
                    if (snap.logoIsVisible()) {

                        bitmap = composer.compositeLogoOverImage(bitmap, snap);
                    }
                    fOut = new FileOutputStream(filename);
                    // The composited file is written before the unedited copy, so it exists even
                    // if the later copy fails, though that failure still sets fileSaved to false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fOut);
                    fOut.close();

                    Log.d(LOG_TAG, "Saving composited Image:" + photoFile);
                    filePath = pictureFileDir.getPath() + File.separator + photoFile;
                    String originalPath = null;
                    // With saveOriginal set, snap.image() is called again for an unedited copy
                    // under its own unique name. Both paths then go to the media scanner so the
                    // files enter the device's media store.
                    if (settings.saveOriginal) {
                        Log.d(LOG_TAG, "Saving original Image:" + photoFile);
                        String originalFile = FileNamingHelper.uniqueOriginalPhotoName();
                        originalPath = pictureFileDir.getPath() + File.separator + originalFile;

                        originalImage = snap.image();
                        fOut = new FileOutputStream(originalPath);
                        originalImage.compress(Bitmap.CompressFormat.JPEG, 98, fOut);
                        fOut.close();
                    }
                    String[] filePaths;
                    if (originalPath != null) {
                        filePaths = new String[]{filePath, originalPath};
                    } else {
                        filePaths = new String[]{filePath};
                    }
                    MediaScannerConnection.scanFile(CameraActivity.this, filePaths,
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                    Log.i("preEdits", "scanning completed");
                                }
                            });

                } catch (Exception e) {
                    // Any exception counts as failure, including one from the unedited copy after
                    // the composited file was written. The counter drops here, and the toast shows
                    // later.
                    Log.d(LOG_TAG, "File" + filename + "not saved: "
                            + e.getMessage());
                    fileSaved = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            counter--;
                            updateSaveSpinner();
                        }
                    });

                } finally {
                    // The snap's bitmap is cleared on every path, success or failure.
                    snap.clearBitmap();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed save has already lowered the counter on its failure path.
                    if (fileSaved) counter--;
                    updateSaveSpinner();
                }
            });
            Log.d(LOG_TAG, "Image saved done");
            if (!fileSaved) {
                Toast.makeText(CameraActivity.this, "Image could not be saved.", Toast.LENGTH_LONG).show();
            }

            hideStatusBar(true);
        }
    }

    //   Camera implementation
    public class PhotoHandler implements Camera.PictureCallback {
        private final Context context;

        public PhotoHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            SnapInfo snap = new SnapInfo();
            snap.context = context;
            snap.imageBytes = data;
            snap.logo = iv_sticker;
            snap.viewFinderHeight = llCameraPreview.getHeight();
            if (mCurrentRatio == RATIOSQUARE) {
                snap.viewFinderWidth = llCameraPreview.getHeight();
            } else {
                snap.viewFinderWidth = llCameraPreview.getWidth();
            }

            ComposeAndSaveImageTask task = new ComposeAndSaveImageTask(snap);
            // execute uses AsyncTask's default executor, which on current Android runs tasks one
            // after another, so rapid shots queue.
            task.execute();


            mPreview.refreshCamera(mCamera);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(LOG_TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        modeManager = new ModeManager(this);
        initialiseCameraScreen();

    }


    @Override
    protected void onStart() {
        // In video mode this registers the surface callback so surfaceCreated starts the preview.
        // It also clears zero-length files and resets the should_del_first_file flag to no.
        super.onStart();

        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO)
            mSurfaceHolder.addCallback(this);

        eraseBlankVideos();

        prefs.edit().putString("should_del_first_file", "no").commit();
    }

    @Override
    public void onBackPressed() {

        if (mRecorder != null && !mRecorder.isRecording()){
            super.onBackPressed();
        }
        finish();
    }


    @Override
    public void onResume() {
        // Still modes reload settings, overlays and the camera on each resume, because onPause
        // released the camera. Video mode keeps the setup from initialiseCameraScreen and
        // onRestart. The right shutter is hidden with INVISIBLE, so it keeps its layout space.
        super.onResume();

        savingProgress.setVisibility(View.INVISIBLE);
        if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
            reinitializeCameraPhoto();

        }
        setSelectorFromStoredValues();

        if (settings.showTwoShutterButtons) {
            captureButton.setVisibility(View.VISIBLE);
            captureButtonRight.setVisibility(View.VISIBLE);
        } else {
            captureButton.setVisibility(View.VISIBLE);
            captureButtonRight.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onPause() {

        if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
            releaseCamera();
        } else {

            try {
                if (mRecorder.isRecording() && mRecorder != null) {
                    mRecorder.stopRecording(true);
                }

                if (mRecorder != null) mRecorder.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        modeManager.saveModeDetails();
        super.onPause();
    }

    @Override
    public void onRestart() {

        super.onRestart();
        // Still mode reopens its own camera in onResume, so only video mode reopens the wrapper.
        if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO)
            return;
        // Reopens the facing that was in use, or the back camera; getCameraPair opens one first if
        // the field is empty. The recorder is then rebuilt and the holder refreshed. The preview
        // starts now if the surface is already shown; otherwise surfaceCreated starts it.
        int activeCameraID = getCameraPair() != null ? mCameraPair.getCameraInfo().facing : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (!getCameraObject(false, activeCameraID)) {
            Toast.makeText(getBaseContext(), "Device doesn't support camera", Toast.LENGTH_LONG).show();
            finish();
        } else {
            initRecorder();
            refreshTheRecordingSurface();
            if (mSurfaceView.isShown()) startCameraPreview();
        }
    }

    @Override
    public void onStop() {

        if (mCameraPair != null) {
            mCameraPair.getCamera().lock();
            mCameraPair.getCamera().stopPreview();
            mCameraPair.release();
        }
        if (modeManager.getCurrentCaptureMode() != ModeManager.CaptureMode.VIDEO) {
            releaseCamera();
        }
        eraseBlankVideos();
        super.onStop();
    }


    /**
     * Opens the back camera and refreshes the recording surface only in video mode and only when
     * no wrapper is held. In still modes it returns mCameraPair unchanged, which may be null.
     */
    private CameraWrapper getCameraPair() {

        if (mCameraPair == null) {
            if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
                getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK);
                refreshTheRecordingSurface();

            }
        }


        return mCameraPair;
    }

    /**
     * Builds the whole screen and also runs again on an existing instance when entering video
     * mode; each run calls setContentView, and setUpViews then rebinds every view field. Crash
     * reporting is set up first so later failures are logged. In video mode the camera wrapper and
     * surface holder are obtained before setUpViews and initRecorder, and the video surface layout
     * replaces the viewfinder layout.
     */
    public void initialiseCameraScreen() {

        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build(), new Crashlytics());
        myContext = this;
        mCaptureHandler = new Handler();


        mDisplayUtils = DisplayUtils.getInstance(this);
        Settings.getInstance(this);
        deviceHeight = mDisplayUtils.getmHeight();
        deviceWidth = mDisplayUtils.getmWidth();


        setContentView(R.layout.activity_camera);
        // These private preferences hold the should_del_first_file flag, always written with
        // commit so the write finishes before the next step.
        prefs = this.getSharedPreferences("com.renvenix.pre_edits.activities", Context.MODE_PRIVATE);
        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
            getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK);

            refreshTheRecordingSurface();
        }


        setUpViews();
        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
            captureButton.setBackgroundResource(R.drawable.shutter_recording_ready);
            captureButtonRight.setBackgroundResource(R.drawable.shutter_recording_ready);


            llCameraPreview.setVisibility(View.INVISIBLE);
            video_layout.setVisibility(View.VISIBLE);
        }else {
            captureButton.setBackgroundResource(R.drawable.shutter_button_selectable);
        }
        new RemoteConfigModel(this, true);
        if (CameraHelpers.deviceHasFlash(this)) {
            ibFlash.setVisibility(View.VISIBLE);
        } else {
            ibFlash.setVisibility(View.INVISIBLE);

        }
        // Video-only setup runs in this order: the selector with the 4:3 layout, the largest video
        // width, overlays, banner alignment, and the recorder bound to the wrapper obtained above.
        // Last comes the surface callback that starts the preview.
        if (modeManager.getCurrentCaptureMode() == ModeManager.CaptureMode.VIDEO) {
            changeToVideoRecord();
            get_max_width_Video();
            initPreEdit();
            setBannerAlignment();
            hideStatusBar(true);
            initRecorder();
            mSurfaceHolder.addCallback(this);
        }
        eraseBlankVideos();

        prefs.edit().putString("should_del_first_file", "no").commit();

    }

}
