/*
 * Host stand-in for the device's video recorder (Robolectric shadow of android.media.MediaRecorder).
 * Robolectric's own shadow writes nothing; when recording stops, this one leaves a real clip at
 * the output file: a copy of the file named by the system property host.recorder.clip when it is
 * set, else a one-second plain clip of the recording size made with the machine's ffmpeg.
 */
package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {

    public static final String CLIP_PROPERTY = "host.recorder.clip";

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String output = getOutputPath();
        if (output == null) {
            return;
        }
        try {
            String clip = System.getProperty(CLIP_PROPERTY);
            if (clip != null && !clip.isEmpty()) {
                Files.copy(Paths.get(clip), Paths.get(output), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
            int width = getVideoWidth() > 0 ? getVideoWidth() : 640;
            int height = getVideoHeight() > 0 ? getVideoHeight() : 480;
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                    "-f", "lavfi", "-i", "color=c=0x285AA0:s=" + width + "x" + height + ":d=1:r=30",
                    "-pix_fmt", "yuv420p", "-vcodec", "mpeg4", output)
                    .inheritIO().start();
            if (ffmpeg.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg could not make the clip " + output);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
