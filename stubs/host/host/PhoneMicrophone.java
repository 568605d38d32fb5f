package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's part (Robolectric stands in for the phone): a plain stand-in for the microphone.
 * Robolectric's MediaRecorder writes no file; here preparing opens the output path that the app set,
 * as a phone does, and stopping writes there an AAC .m4a as long as the recording lasted by the
 * clock, holding a steady tone made by ffmpeg. A stop that comes before any time passed has no sound
 * to write and fails as a phone's does.
 */
@Implements(MediaRecorder.class)
public class PhoneMicrophone extends ShadowMediaRecorder {
    // When recording started, by the clock
    public long startedAt;

    @Implementation
    protected void prepare() {
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            // MediaRecorder.prepare declares the IOException, the shadow's method doesn't
            PhoneMicrophone.<RuntimeException>rethrow(e);
        }
        super.prepare();
    }

    @SuppressWarnings("unchecked")
    public static <E extends Exception> void rethrow(Exception e) throws E {
        throw (E) e;
    }

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        if (SystemClock.elapsedRealtime() == startedAt) {
            throw new RuntimeException("stop failed.");
        }
        super.stop();
        double seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0;
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "sine=frequency=440:sample_rate=8000:duration=" + seconds, "-c:a", "aac", getOutputPath())
                    .redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg: " + out);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
