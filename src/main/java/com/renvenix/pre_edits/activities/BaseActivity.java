package com.renvenix.pre_edits.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens: the camera and import screens run full screen, the toolbar screens
 * keep the status bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Called after a screen has set its Toolbar: the status bar stays shown above it.
     */
    protected void setStatusBar() {
        hideStatusBar(false);
    }

    /**
     * true makes the window full screen without the status bar; false shows the status bar again.
     */
    public void hideStatusBar(boolean hide) {
        if (hide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
