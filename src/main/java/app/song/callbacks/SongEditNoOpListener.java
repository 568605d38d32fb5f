/*
 * Dialog button handler whose click does nothing, so that button only performs the dialog's own
 * handling.
 */
package app.song.callbacks;

import android.content.DialogInterface;

import royal.thakor.ringtonemaker.song.SongsEditActivity;

public class SongEditNoOpListener implements DialogInterface.OnClickListener {
    public final SongsEditActivity activity;

    public SongEditNoOpListener(SongsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
