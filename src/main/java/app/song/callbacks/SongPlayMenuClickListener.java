/*
 * Opens the play-options popup for a song row and runs the chosen action: edit, play or share.
 * Edit hands the song's path to SongsEditActivity and closes the list. Play switches playback to
 * the row's position. Share stops playback and sends the song's uri through the system chooser.
 * Edit and share both update activity.path, so later calls see that song.
 */
package app.song.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.song.SongsEditActivity;
import royal.thakor.ringtonemaker.song.SongsListActivity;

public class SongPlayMenuClickListener implements View.OnClickListener {
    public final SongsListActivity.SongAdapter outer;
    public final SongsListActivity.SongAdapter.SongViewHolder holder;
    public final SongModel item;
    public final int position;

    public SongPlayMenuClickListener(SongsListActivity.SongAdapter outer, SongsListActivity.SongAdapter.SongViewHolder holder, SongModel item, int position) {
        this.outer = outer;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final PopupMenu popup = new PopupMenu(outer.activity.getApplicationContext(), holder.playButton);
        popup.inflate(R.menu.songlist_play_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_song:
                        // Assigns the tapped song's path to both activity.path and the local path
                        // in one statement.
                        String path = outer.activity.path = SongPlayMenuClickListener.this.item.path;
                        // The player is paused here only when the service reports playing and
                        // paused together and pauseOnEdit is on.
                        if (outer.activity.musicService.isPlaying() && outer.activity.musicService.isPaused()) {
                            if (outer.activity.pauseOnEdit) {
                                outer.activity.pausePlayer();
                            }
                        }
                        try {
                            // The path string is parsed as the intent's data uri; if starting the
                            // editor throws, the exception is printed and finish is skipped, so
                            // the list stays open.
                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
                            intent.setClass(outer.activity.context, SongsEditActivity.class);
                            outer.activity.startActivity(intent);
                            outer.activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.play_song:
                        // The first branch is empty: a paused or stopped player is kept, and only
                        // a song that is playing and not paused is released before playAt.
                        if (outer.activity.musicService.isPaused() || !outer.activity.musicService.isPlaying()) {
                        } else {
                            SongsListActivity.releasePlayer(outer.activity, outer.activity.getApplicationContext());
                        }
                        // position is stored before playAt, so the activity's current index
                        // already matches the row when playback starts.
                        outer.activity.position = position;
                        outer.activity.playAt(position);
                        break;
                    case R.id.share_song:
                        SongPlayMenuClickListener.this.outer.activity.stopAndHide();
                        SongPlayMenuClickListener.this.outer.activity.path = SongPlayMenuClickListener.this.item.path;
                        Uri uri = SongPlayMenuClickListener.this.outer.activity.getRingtoneUri();
                        Activity activity = SongPlayMenuClickListener.this.outer.activity;
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // The toast appears once the chooser is launched, not after a target
                            // accepts the file; a failure is swallowed silently.
                            activity.startActivity(Intent.createChooser(intent, "Share File"));
                            Toast.makeText(activity, R.string.share_ringtone_success_message, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                        break;
                }
                return false;
            }
        });
        popup.show();
    }
}
