/*
 * Opens the per-song options popup in the song list and carries out the chosen action for that
 * song. Each of the three actions first stops playback via stopAndHide, stores the song's path in
 * activity.path, and goes ahead only if checkWriteSettings passes; otherwise it shows a permission
 * toast. The ringtone and notification actions set the static ringtoneType and write a system
 * default from getRingtoneUri. The contact action launches a contact activity for a result.
 */
package app.song.callbacks;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.song.SongsListActivity;

public class SongEditMenuClickListener implements View.OnClickListener {
    public final SongsListActivity.SongAdapter outer;
    public final SongsListActivity.SongAdapter.SongViewHolder holder;
    public final SongModel item;

    public SongEditMenuClickListener(SongsListActivity.SongAdapter outer, SongsListActivity.SongAdapter.SongViewHolder holder, SongModel item) {
        this.outer = outer;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the row's option button and built with the application context.
        final PopupMenu popup = new PopupMenu(outer.activity.getApplicationContext(), holder.optionButton);
        popup.inflate(R.menu.songlist_edit_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Inside this callback, item is the menu item and shadows the field, so the song
                // is reached as SongEditMenuClickListener.this.item.
                switch (item.getItemId()) {
                    case R.id.default_ringtone:
                        SongEditMenuClickListener.this.outer.activity.stopAndHide();
                        // path is assigned before checkWriteSettings and getRingtoneUri are
                        // called, so it already holds the tapped song's path when they run.
                        SongEditMenuClickListener.this.outer.activity.path = SongEditMenuClickListener.this.item.path;
                        if (SongEditMenuClickListener.this.outer.activity.checkWriteSettings()) {
                            SongsListActivity host = SongEditMenuClickListener.this.outer.activity;
                            // ringtoneType is static, so the value "1" stays visible to other code
                            // after this handler returns; the notification branch uses "2".
                            SongsListActivity.ringtoneType = "1";
                            try {
                                // A failure is caught and reported by a toast.
                                RingtoneManager.setActualDefaultRingtoneUri(host, RingtoneManager.TYPE_RINGTONE, host.getRingtoneUri());
                                Toast.makeText(host, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(host, "Problem on set ringtone as default", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Without the write-settings permission nothing is changed; the same
                            // toast appears in all three branches.
                            Toast.makeText(SongEditMenuClickListener.this.outer.activity.getApplicationContext(),
                                    "Ringtone Maker: Allow Permission to Granted Ringtone set", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Mirrors the ringtone case but targets TYPE_NOTIFICATION and sets
                    // ringtoneType to "2".
                    case R.id.default_notification:
                        SongEditMenuClickListener.this.outer.activity.stopAndHide();
                        SongEditMenuClickListener.this.outer.activity.path = SongEditMenuClickListener.this.item.path;
                        if (SongEditMenuClickListener.this.outer.activity.checkWriteSettings()) {
                            SongsListActivity host = SongEditMenuClickListener.this.outer.activity;
                            SongsListActivity.ringtoneType = "2";
                            try {
                                // A failure is caught and reported by a toast.
                                RingtoneManager.setActualDefaultRingtoneUri(host, RingtoneManager.TYPE_NOTIFICATION, host.getRingtoneUri());
                                Toast.makeText(host, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(host, "Problem on set notification as default", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SongEditMenuClickListener.this.outer.activity.getApplicationContext(),
                                    "Ringtone Maker: Allow Permission to Granted Ringtone set", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Assigns a song to a contact: ringtoneType is "1", and the edit intent
                    // carries the song's uri to an activity named explicitly by package and class.
                    case R.id.menu_contact:
                        SongEditMenuClickListener.this.outer.activity.stopAndHide();
                        SongEditMenuClickListener.this.outer.activity.path = SongEditMenuClickListener.this.item.path;
                        if (SongEditMenuClickListener.this.outer.activity.checkWriteSettings()) {
                            SongsListActivity host = SongEditMenuClickListener.this.outer.activity;
                            SongsListActivity.ringtoneType = "1";
                            Uri uri = host.getRingtoneUri();
                            try {
                                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                                intent.setClassName("royal.thakor.ringtonemaker", "royal.thakor.ringtonemaker.edit.SetContactActivity");
                                // Request code 10 lets the host's result handler tell this launch
                                // apart; a failure to start is only logged, with no message shown.
                                host.startActivityForResult(intent, 10);
                            } catch (Exception e) {
                                Log.e("Ringtone_maker", e.getStackTrace().toString());
                                Log.e("Ringtone_maker", "Couldn't open Choose Contact window");
                            }
                        } else {
                            Toast.makeText(SongEditMenuClickListener.this.outer.activity.getApplicationContext(),
                                    "Ringtone Maker: Allow Permission to Granted Ringtone set", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        popup.show();
    }
}
