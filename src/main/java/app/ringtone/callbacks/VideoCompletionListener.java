package app.ringtone.callbacks;

import android.media.MediaPlayer;

import royal.thakor.ringtonemaker.ringtone.MyVideoLists;
import app.video.player.VideoItem;

/**
 * When a video ends, plays the next one and loops back to the start of the list.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MyVideoLists videoLists;

    public VideoCompletionListener(MyVideoLists videoLists) {
        this.videoLists = videoLists;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With one item or an empty list there is nothing to move to, so the player is hidden.
        if (videoLists.videoItems.size() > 1) {
            // Advance to the next video, wrapping around at the end of the list
            videoLists.currentIndex++;
            // With three items, index 2 becomes 3, which equals the size, so it wraps to 0. An index
            // that a refresh left past the end wraps too.
            if (videoLists.videoItems.size() <= videoLists.currentIndex) {
                videoLists.currentIndex = 0;
            }
            VideoItem item = (VideoItem) videoLists.videoItems.get(videoLists.currentIndex);
            MyVideoLists.playVideo(videoLists, item.path);
        } else {
            MyVideoLists.hidePlayer(videoLists);
        }
    }
}
