package app.song.callbacks;

import android.view.View;

import royal.thakor.ringtonemaker.song.SongsListActivity;

/**
 * Row click that moves the selection to this position.
 */
public class SongItemClickListener implements View.OnClickListener {
    public final SongsListActivity.SongAdapter outer;
    public final int position;

    public SongItemClickListener(SongsListActivity.SongAdapter outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A playing song is released, but a paused one is kept. position is set before
        // playAt runs.
        if (!outer.activity.musicService.isPaused()) {
            if (outer.activity.musicService.isPlaying()) {
                SongsListActivity.releasePlayer(outer.activity, outer.activity.getApplicationContext());
            }
        }
        outer.activity.position = position;
        outer.activity.playAt(position);
    }
}
