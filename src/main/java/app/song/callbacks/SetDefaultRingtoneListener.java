/*
 * Dialog button handler that makes the given uri the system default notification sound, then opens
 * MyRingtoneLists and closes the editing activity.
 */
package app.song.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;
import royal.thakor.ringtonemaker.song.SongsEditActivity;

public class SetDefaultRingtoneListener implements DialogInterface.OnClickListener {
    public final SongsEditActivity activity;
    public final Uri uri;

    public SetDefaultRingtoneListener(SongsEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // There is no catch, so an exception here escapes the click and the list is never opened.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
        // The list opens only after the default is written, and finish then removes the editor so
        // back does not return to it.
        Intent intent = new Intent(activity, MyRingtoneLists.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
