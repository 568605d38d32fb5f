/*
 * Cancel handler for the editor's progress dialog that clears keepDecoding, which the progress
 * callback returns and the decode thread checks before finishing.
 */
package app.song.callbacks;

import android.content.DialogInterface;

import royal.thakor.ringtonemaker.song.SongsEditActivity;

public class SongEditCancelListener implements DialogInterface.OnCancelListener {
    public final SongsEditActivity activity;

    public SongEditCancelListener(SongsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.keepDecoding = false;
    }
}
