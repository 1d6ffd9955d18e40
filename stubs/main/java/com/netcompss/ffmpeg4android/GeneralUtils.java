/*
 * Stand-in for ffmpeg4android's GeneralUtils, which is not served here: only the permission check
 * that the app calls before running ffmpeg.
 */
package com.netcompss.ffmpeg4android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Requests the storage permissions together as soon as one is found missing, and does nothing
 * below Android M.
 */
public class GeneralUtils {

    private static final int STORAGE_PERMISSIONS_REQUEST = 1;

    public static void checkForPermissionsMAndAbove(Activity activity, boolean readAndWrite) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] permissions = readAndWrite
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, STORAGE_PERMISSIONS_REQUEST);
                return;
            }
        }
    }
}
