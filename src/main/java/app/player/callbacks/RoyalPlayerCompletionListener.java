/*
 * Handles the end of playback for a RoyalPlayer: it stops playback, then shows only the play
 * button and hides pause and stop so the controls match the stopped state.
 */
package app.player.callbacks;

import android.media.MediaPlayer;
import android.view.View;

import royal.thakor.ringtonemaker.player.RoyalPlayer;

public class RoyalPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RoyalPlayer player;

    public RoyalPlayerCompletionListener(RoyalPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        player.stopPlayback();
        player.playButton.setVisibility(View.VISIBLE);
        player.pauseButton.setVisibility(View.GONE);
        player.stopButton.setVisibility(View.GONE);
    }
}
