/*
 * Host stand-in for the device the app runs on, under Robolectric: one back camera with a flash
 * (served by DeviceCamera), the storage and camera permissions the user granted, and Play's billing
 * service (PlayBillingService). The start command and the tests install it before the app's
 * screens open.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class HostDevice {

    public static void install(Application application) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PlayBillingService.register(application);
    }
}
