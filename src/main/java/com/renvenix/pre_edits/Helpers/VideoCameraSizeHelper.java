/*
 * Picks a video recording size from a Camera's supported sizes and stores its width and height
 * under the keys "4_3CamWidth" and "4_3CamHeight", so later callers can read the size without a
 * camera. setMaxRecordingResolutionForCamera does the picking and storing. Constructing an
 * instance loads the stored pair into w and h, and it falls back to 640 by 480 until a size has
 * been stored.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class VideoCameraSizeHelper {
    public int w;
    public int h;

    public VideoCameraSizeHelper(Context appContext){
        getMax4_3recordingResolutionForCamera(appContext);
    }

    private void getMax4_3recordingResolutionForCamera(Context appContext){
        SharedPrefsHelper prefsHelper = new SharedPrefsHelper(appContext);
        w = prefsHelper.getIntForPrefsKey("4_3CamWidth", 640);
        h = prefsHelper.getIntForPrefsKey("4_3CamHeight", 480);
    }

    public static boolean setMaxRecordingResolutionForCamera(Camera camera, Context appContext){
        Camera.Size maxVideoRecordingSize = getMaxRecordingResolutionForDevice(camera);
        // A null camera gives no size, so nothing is stored and false is returned, and any earlier
        // stored values stay in place.
        if (maxVideoRecordingSize != null) {
            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(appContext);
            prefsHelper.setPrefIntForKey(maxVideoRecordingSize.width, "4_3CamWidth");
            prefsHelper.setPrefIntForKey(maxVideoRecordingSize.height, "4_3CamHeight");
        } else {
            return false;
        }
        return true;
    }

    public static Camera.Size getMaxRecordingResolutionForDevice(Camera camera){
        // first supported size below this height is used
        final int minHeightForSection = 730;
        List<Camera.Size> supportedRecordingResolutions = getSupportedVideoSizes(camera);
        if(supportedRecordingResolutions != null) {
            for (Camera.Size cs : supportedRecordingResolutions) {
                if (cs.height < minHeightForSection) {
                    // With sizes listed as 1920x1080, 1280x720, 640x480, the 1080 height fails the
                    // test and 1280x720 is returned; if no size is under 730 high, the first one
                    // listed is used.
                    return cs;
                }
            }
            return supportedRecordingResolutions.get(0);
        }
        return null;

    }

    public static List<Camera.Size> getSupportedVideoSizes(Camera camera) {
        if (camera == null) {
            return null;
        } else if (camera.getParameters().getSupportedVideoSizes() != null) {
            return camera.getParameters().getSupportedVideoSizes();
        } else { // Video sizes may be null, which indicates that all the supported preview sizes are supported for video recording.
            return camera.getParameters().getSupportedPreviewSizes();
        }
    }
}
