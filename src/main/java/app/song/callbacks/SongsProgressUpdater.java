package app.song.callbacks;

import royal.thakor.ringtonemaker.song.SongsListActivity;

/**
 * Periodic tick for the song list's player bar, reposting itself every updateInterval ms whether
 * or not a song is playing.
 */
public class SongsProgressUpdater implements Runnable {
    public final SongsListActivity activity;

    public SongsProgressUpdater(SongsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The bar and labels only change while isPlaying() is true.
        if (activity.songPlayer.isPlaying()) {
            activity.songNameText.setText(activity.songPlayer.songName);
            // At updateInterval 1000, a 185000 ms song gives max 185, and 42300 ms gives progress
            // 42.
            activity.seekBar.setMax(activity.songPlayer.mediaPlayer.getDuration() / activity.updateInterval);
            int currentPosition = activity.songPlayer.mediaPlayer.getCurrentPosition();
            activity.seekBar.setProgress(currentPosition / activity.updateInterval);
            String str = SongsListActivity.formatTime(activity.songPlayer.mediaPlayer.getCurrentPosition(), true);
            activity.runningTimeText.setText(str);
            String str1 = SongsListActivity.formatTime(activity.songPlayer.mediaPlayer.getDuration(), true);
            activity.totalTimeText.setText(str1);
        }
        activity.handler.postDelayed(activity.progressRunnable, activity.updateInterval);
    }
}
