/*
 * Keeps the camera capture mode as an int and maps it to CaptureMode: 0 is STILL_NORMAL, 1
 * STILL_SQUARE and any other value VIDEO. The constructor reads the int stored under "mode", 0 if
 * absent; the setters change only memory, so saveModeDetails must run for a choice to reach a
 * later ModeManager.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;

public class ModeManager {

    public enum CaptureMode {
        STILL_NORMAL,
        STILL_SQUARE,
        VIDEO,
    }


    /**
     * The constructor replaces this with the stored mode before any read.
     */
    private int currentMode = 9999;
    private Context context;
    private static String modeKey = "mode";


    public ModeManager(Context c) {
        context = c;

        SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        currentMode = prefs.getIntForPrefsKey(modeKey, 0);
    }

    public ModeManager.CaptureMode getCurrentCaptureMode() {
        if (currentMode == 0) {
            return ModeManager.CaptureMode.STILL_NORMAL;
        } else if (currentMode == 1) {
            return ModeManager.CaptureMode.STILL_SQUARE;
        } else {
            return ModeManager.CaptureMode.VIDEO;
        }
    }

    public void setModeStillNormal()
    {
        currentMode = 0;
    }

    public void setModeStillSquare()
    {
        currentMode = 1;
    }

    public void setModeVideo()
    {
        currentMode = 2;
    }

    public void saveModeDetails()
    {
        SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        prefs.setPrefIntForKey(currentMode, modeKey);
    }

}
