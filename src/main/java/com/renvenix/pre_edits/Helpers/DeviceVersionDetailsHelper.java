package com.renvenix.pre_edits.Helpers;

import android.os.Build;

/**
 * The OS and device lines of the support email.
 */
public class DeviceVersionDetailsHelper {

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Manufacturer and model, the manufacturer left out when the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
