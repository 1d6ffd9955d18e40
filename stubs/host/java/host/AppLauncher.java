/*
 * Host stand-in for the device's launcher: starts the app under Robolectric the way a user opens
 * it. PreEditsApp is created, then the launcher CameraActivity (or the activity named by the system
 * property "activity") is created, started and resumed on the HostDevice; the main looper runs past
 * the screen's posted delays, and a PNG of the window is written under target/screens/.
 * Run it with: mvn -q test-compile exec:exec [-Dactivity=com.renvenix.pre_edits.activities.SettingsActivity]
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static final String DEFAULT_ACTIVITY = "com.renvenix.pre_edits.activities.CameraActivity";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            HostDevice.install(RuntimeEnvironment.getApplication());
            String name = System.getProperty("activity", "");
            if (name.isEmpty()) {
                name = DEFAULT_ACTIVITY;
            }
            Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            File png = new File("target/screens/" + activityClass.getSimpleName() + ".png");
            writeScreenshot(activity.getWindow().getDecorView(), png);
            System.out.println("Screen of " + name + " written to " + png.getAbsolutePath());
        }

        private static void writeScreenshot(View root, File png) throws IOException {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
