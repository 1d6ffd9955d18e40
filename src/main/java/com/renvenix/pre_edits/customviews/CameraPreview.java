/*
 * Shows a live preview of a legacy android.hardware.Camera on a SurfaceView. The surface callbacks
 * drive it. When the surface appears, the preview is attached and started. Every size or format
 * change goes through refreshCamera, which stops the preview, reapplies the parameters (flash,
 * focus, JPEG output and a 4:3 preview size) and starts it again. toggleFlash shares the camera
 * field and flash flag with refreshCamera, so a flash change takes effect on the restart that
 * toggleFlash itself triggers.
 */
package com.renvenix.pre_edits.customviews;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;
import com.renvenix.pre_edits.Helpers.DisplayUtils;
import com.renvenix.pre_edits.PreEditsApp;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  private SurfaceHolder mHolder;
  private Camera mCamera;
  /**
   * Configuration runs only while this is false. The shown code sets it false on each start and
   * never sets it true.
   */
  public boolean isReleased;
  /**
   * Read by configureCameraParameters on each refresh; it is set only through toggleFlash.
   */
  private boolean flashState;

  public CameraPreview(Context context, Camera camera) {
    super(context);
    mCamera = camera;

    mHolder = getHolder();
    // Registers this view for the surface lifecycle; nothing happens to the camera until
    // surfaceCreated fires.
    mHolder.addCallback(this);
    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    try {
      Crashlytics.log(1, "CameraPreview", "Camera is Null 1");

      if (mCamera != null) {
        // The display must be attached before startPreview, otherwise the preview frames have
        // nowhere to be shown.
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
        isReleased = false;
      }
    } catch (IOException e) {
      Crashlytics.log(1, "CameraPreview", "Camera is Null: " + e.getMessage());
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  public void refreshCamera(Camera camera) {
    mCamera = camera;
    // The camera is stored even when there is no surface yet, so the next surfaceChanged uses it.
    // Without a camera there is nothing to restart.
    if (mHolder.getSurface() == null || mCamera == null) {
      // preview surface does not exist
      return;
    }

    try {
      // Stop errors are ignored so that a camera whose preview was never started can still be
      // restarted below.
      mCamera.stopPreview();
    } catch (Exception e) {
    }
    isReleased = false;

    // Parameters are changed between the stop and the start because the preview size cannot be
    // changed while a preview is running.
    setCamera(camera);
    configureCameraParameters();

    try {
      mCamera.setPreviewDisplay(mHolder);
      mCamera.startPreview();
    } catch (Exception e) {
      Log.d("View", "Error starting camera preview: " + e.getMessage());
    }
  }


  public void toggleFlash(boolean state) {
    flashState = state;

    // Restarts the preview so the new flash mode is applied. With no surface yet, it only keeps
    // the flag for the next surfaceChanged.
    refreshCamera(mCamera);
  }
  protected void configureCameraParameters() {
    if (!isReleased) {
      Camera.Parameters parameters = mCamera.getParameters();
      if (flashState) {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
      } else {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      }
      DisplayUtils.getInstance(PreEditsApp.mAppInstance);

      parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);

      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      parameters.setJpegQuality(100);
      parameters.setPictureFormat(ImageFormat.JPEG);
      parameters.getSupportedPictureSizes();

      // This replaces the continuous-picture focus mode set above, so the camera ends up in auto
      // focus.
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

      Camera.Size mPreviewSize = CameraPreview.determineBestPreviewSize(parameters);
      CameraPreview.determineBestPictureSize(parameters);

      parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

      try {
        // If the device rejects any of these values, this call throws and the set is not applied,
        // so the preview keeps its previous parameters.
        mCamera.setParameters(parameters);
      } catch (RuntimeException e) {
        Log.d("Camera", "Could not get the camera");
      }
    }

  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Each resize reruns the full stop, configure and start cycle.
    refreshCamera(mCamera);
  }

  public static Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {

    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    return determineBestSize(sizes);
  }

  public static Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    return determineBestSize(sizes);
  }

  // Picks the widest 4:3 size that fits in the remaining heap, else the first size.
  protected static Camera.Size determineBestSize(List<Camera.Size> sizes) {
    Camera.Size bestSize = null;

    // Remaining heap is counted up to maxMemory rather than taken from freeMemory, since the heap
    // can still grow to that limit.
    long used_memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long remaining_memory = Runtime.getRuntime().maxMemory() - used_memory;
    for (Camera.Size s : sizes) {
      long byteMemoryNeeded = s.width* s.height * 4 * 4;
      // Integer division makes this a loose 4:3 test: 1600x1200 gives 400 == 400 and passes, while
      // 1920x1080 gives 480 vs 360 and fails.
      boolean aspectRatioRequirement = (s.width / 4) == (s.height / 3);
      boolean biggestSoFar = bestSize == null || s.width > bestSize.width;
      boolean fitsInMemory = byteMemoryNeeded < remaining_memory;
      if (aspectRatioRequirement && biggestSoFar && fitsInMemory) {
        bestSize = s;
      }
    }
    // If no size passed, the first listed size is used; an empty list makes get(0) throw.
    return bestSize == null ? sizes.get(0) : bestSize;
  }


  public void setCamera(Camera camera) {
    mCamera = camera;
  }
}
