package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The host's part (Robolectric stands in for the phone): plays a VideoView as a phone does, where
 * Robolectric only records the calls. Setting a file stops at its start, prepares it with its
 * real length and calls the prepared listener; while playing the position moves on with the
 * clock, and the completion listener is called when the video's end is reached.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends ShadowVideoView {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String source;
    // When playing last started, by the clock
    public long startedAt;

    public final Runnable completion = new Runnable() {
        @Override
        public void run() {
            pause();
            if (getOnCompletionListener() != null) {
                getOnCompletionListener().onCompletion(player());
            }
        }
    };

    @Implementation
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        prepare(path);
    }

    @Implementation
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        prepare(uri.getPath());
    }

    public void prepare(String path) {
        handler.removeCallbacks(completion);
        // A new file waits at its start until start() is called
        super.stopPlayback();
        super.seekTo(0);
        source = path;
        int duration = Phone.duration(path);
        if (duration < 0) {
            return;
        }
        setDuration(duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(player());
                }
            }
        });
    }

    /**
     * A prepared player on the same file, as VideoView hands its listeners.
     */
    public MediaPlayer player() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.prepare();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return player;
    }

    @Implementation
    protected void start() {
        super.seekTo(getCurrentPosition());
        super.start();
        played();
    }

    /**
     * Restarts the clock of the position and the wait for the end.
     */
    public void played() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, getDuration() - getCurrentPosition()));
    }

    /**
     * While playing, the position moves on with the clock, up to the video's end.
     */
    @Implementation
    protected int getCurrentPosition() {
        int position = super.getCurrentPosition();
        return isPlaying() ? (int) Math.min(getDuration(), position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    protected void seekTo(int position) {
        super.seekTo(position);
        if (isPlaying()) {
            played();
        }
    }

    @Implementation
    protected void pause() {
        int position = getCurrentPosition();
        super.pause();
        super.seekTo(position);
        handler.removeCallbacks(completion);
    }

    @Implementation
    protected void stopPlayback() {
        super.stopPlayback();
        handler.removeCallbacks(completion);
    }
}
