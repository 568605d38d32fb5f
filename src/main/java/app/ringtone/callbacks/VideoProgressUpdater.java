/*
 * Periodic tick for the video list's player bar: while a video view exists it refreshes the seek
 * bar and both time labels, and it reposts progressRunnable every updateInterval ms regardless.
 */
package app.ringtone.callbacks;

import royal.thakor.ringtonemaker.ringtone.MyVideoLists;

public class VideoProgressUpdater implements Runnable {
    public final MyVideoLists videoLists;

    public VideoProgressUpdater(MyVideoLists videoLists) {
        this.videoLists = videoLists;
    }

    @Override
    public void run() {
        if (videoLists.videoView != null) {
            // Max is recomputed on each tick, so a newly loaded video's length is picked up; with
            // updateInterval 500, a 30000 ms video gives max 60 and position 12400 gives progress
            // 24.
            videoLists.progressSeekBar.setMax(videoLists.videoView.getDuration() / videoLists.updateInterval);
            int currentPosition = videoLists.videoView.getCurrentPosition();
            videoLists.progressSeekBar.setProgress(currentPosition / videoLists.updateInterval);
            videoLists.runningTimeText.setText(MyVideoLists.formatTime(videoLists.videoView.getCurrentPosition(), true));
            videoLists.totalTimeText.setText(MyVideoLists.formatTime(videoLists.videoView.getDuration(), true));
        }
        videoLists.handler.postDelayed(videoLists.progressRunnable, videoLists.updateInterval);
    }
}
