/*
 * Gives each Robolectric test a fresh start. freshApp drops the Settings singleton, clears the
 * host camera's picture property, empties the pictures folder and installs HostDevice on the
 * application. The other helpers make sample pictures, wait for asynchronous results, and compare
 * colours and saved files.
 */
package com.renvenix.pre_edits;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.renvenix.pre_edits.Helpers.FileManagementHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import host.HostDevice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: a fresh Settings singleton, an empty DCIM/PreEdits, the host
 * device installed.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application freshApp() {
        try {
            // Settings keeps its singleton in a private static field named instance; nulling it
            // makes the next getInstance build a new one.
            Field instance = Settings.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.clearProperty(host.DeviceCamera.PICTURE_PROPERTY);
        deleteTree(FileManagementHelper.pictureFileDirectory());
        Application app = RuntimeEnvironment.getApplication();
        HostDevice.install(app);
        return app;
    }

    /**
     * Children go first because File.delete removes only empty folders; an absent folder lists
     * null and is skipped.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the main looper, letting background work go on, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Each round runs due main-looper tasks and checks the condition. It then sleeps 20 ms
            // of real time so background threads can progress, and advances the looper clock 20 ms
            // so delayed posts come due. After sixty seconds the test fails.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        fail("condition not reached in time");
    }

    /**
     * A picture of equal vertical stripes, one per colour, saved as JPEG or PNG by its name.
     */
    public static File stripedPicture(File file, int width, int height, int... colours) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Needs at least one colour. Each stripe is width / count wide except the last, which runs
        // to the right edge to take the remainder: 100 px in 3 colours gives 0-33, 33-66 and
        // 66-100.
        int stripe = width / colours.length;
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            canvas.drawRect(i * stripe, 0, i == colours.length - 1 ? width : (i + 1) * stripe, height, paint);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A .png name saves PNG and any other name JPEG at quality 95, so JPEG pictures keep
            // their colours only approximately.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * True when the two colours differ by at most the tolerance in each channel.
     */
    public static boolean near(int colour, int expected, int tolerance) {
        // Shifts 0, 8 and 16 take blue, green and red; alpha is not compared. Example: 0xFF7E8183
        // against 0xFF808080 differs by 3 in blue, 1 in green and 2 in red, within a tolerance of
        // 5.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((colour >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    public static File[] savedFiles(String nameEnd) {
        // An absent folder lists null, which is returned as an empty array.
        File[] files = FileManagementHelper.pictureFileDirectory().listFiles((dir, name) -> name.endsWith(nameEnd));
        return files == null ? new File[0] : files;
    }
}
