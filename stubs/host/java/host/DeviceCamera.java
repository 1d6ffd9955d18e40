/*
 * Host stand-in for the device's camera (Robolectric shadow of android.hardware.Camera). Robolectric's
 * own shadow hands the JPEG callback an empty array; this one hands it a real JPEG: the file named by
 * the system property host.camera.picture when it is set, else a plain frame of the parameters'
 * picture size. Its default preview and picture sizes are 4:3 (320x240, 640x480, 800x600).
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    public static final String PICTURE_PROPERTY = "host.camera.picture";
    /** The colour of the plain frame. */
    public static final int FRAME_COLOUR = Color.rgb(40, 90, 160);

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpegFrame(), camera);
        }
    }

    private byte[] jpegFrame() {
        String picture = System.getProperty(PICTURE_PROPERTY);
        try {
            if (picture != null && !picture.isEmpty()) {
                return Files.readAllBytes(Paths.get(picture));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOUR);
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpegBytes);
        return jpegBytes.toByteArray();
    }
}
