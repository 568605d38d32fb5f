package app.song.callbacks;

import royal.thakor.ringtonemaker.song.SongsListActivity;

/**
 * Periodic tick for the song list's player bar, reposting itself every updateDelay ms whether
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
        if (activity.musicService.isPlaying()) {
            activity.songNameText.setText(activity.musicService.currentTitle);
            // At updateDelay 1000, a 185000 ms song gives max 185, and 42300 ms gives progress
            // 42.
            activity.seekBar.setMax(activity.musicService.mediaPlayer.getDuration() / activity.updateDelay);
            int currentPosition = activity.musicService.mediaPlayer.getCurrentPosition();
            activity.seekBar.setProgress(currentPosition / activity.updateDelay);
            activity.runningTimeText.setText(SongsListActivity.formatTime(activity.musicService.mediaPlayer.getCurrentPosition(), true));
            activity.totalTimeText.setText(SongsListActivity.formatTime(activity.musicService.mediaPlayer.getDuration(), true));
        }
        activity.handler.postDelayed(activity.progressRunnable, activity.updateDelay);
    }
}
