package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels, read again from the context's display metrics on every
 * getInstance call with a context.
 */
public class DisplayUtils {

    private static DisplayUtils instance;

    private int mWidth;
    private int mHeight;

    private DisplayUtils() {
    }

    public static DisplayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            instance.mWidth = metrics.widthPixels;
            instance.mHeight = metrics.heightPixels;
        }
        return instance;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }
}
