/*
 * Stand-in for the Fabric kit loader, which is not served here. with() only logs the kits it is
 * handed; no service is contacted.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getName());
        }
    }
}
