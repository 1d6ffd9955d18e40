/*
 * Stores the running Application in a static field on creation, alongside static image width and
 * height.
 */
package com.renvenix.pre_edits;

import android.app.Application;

public class PreEditsApp extends Application {

    public static PreEditsApp mAppInstance;
    public static int imageWidth;
    public static int imageHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppInstance = this;
    }
}
