package host;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (Robolectric stands in for the phone), shared by the start and the tests: what a
 * phone does and Robolectric does not. setUp() puts in the media and contacts provider stand-ins
 * and the media scanner, and tells MediaPlayer each file's real length, measured by ffprobe.
 * PhoneContext binds and starts the services, PhoneVideoView plays videos.
 */
public class Phone {
    // One frame of the screen, in ms
    public static final int FRAME = 17;
    public static MediaProvider media;
    public static ContactsProvider contacts;

    public static void setUp() {
        PhoneContext.reset();
        // On a phone drawing a frame takes no time of its own: frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                int duration = duration(path(dataSource));
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(scanner, filter);
    }

    /**
     * The media scanner: a file announced by ACTION_MEDIA_SCANNER_SCAN_FILE gets its row, a video's
     * in the videos, any other in the audio as music.
     */
    public static final BroadcastReceiver scanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(intent.getData().getPath());
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            boolean video = extension.equals("mp4");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DURATION, duration(file.getPath()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, (video ? "video/" : "audio/") + extension);
            if (!video) {
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            }
            context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    };

    /**
     * The file path that a player was given; Robolectric keeps it in a private field.
     */
    public static String path(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            return source.startsWith("file://") ? source.substring(7) : source;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The length of a media file in ms, as ffprobe reads it, or -1 for what isn't a media file.
     */
    public static int duration(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 ? (int) Math.round(Double.parseDouble(out) * 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Answers the activity's last permission request as the phone's dialog would.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Application application = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(application).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs the main thread until the condition holds, for work that other threads finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
