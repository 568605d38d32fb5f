/*
 * Background loader for the song editor: it first prepares a MediaPlayer on the activity's source
 * file, then opens a MediaReader on the same path with the supplied progress listener. Results are
 * stored straight into the activity's mediaPlayer and reader fields. If opening the reader fails,
 * the progress dialog is dismissed and the error text is set on the UI thread. Otherwise
 * onDecodeFinished is posted to the activity's handler, but only while keepDecoding is still set.
 */
package app.song.callbacks;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import royal.thakor.ringtonemaker.song.SongsEditActivity;
import app.media.reader.MediaReader;

public class SongDecodeThread extends Thread {
    public final SongsEditActivity activity;
    public final MediaReader.ProgressListener callback;

    public SongDecodeThread(SongsEditActivity activity, MediaReader.ProgressListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // prepare() blocks. A failure is only logged, releases the new player and leaves
        // activity.mediaPlayer unchanged, and reading still goes ahead.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(activity.sourceFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // The player is stored on the activity only after prepare succeeds.
            activity.mediaPlayer = mediaPlayer;
        } catch (Exception e) {
            mediaPlayer.release();
            Log.d("RingtoneMaker", e.getStackTrace().toString());
        }
        try {
            activity.reader = MediaReader.open(activity.sourceFile.getAbsolutePath(), callback);
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            final String message = e.toString();
            // Views may only be touched on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.errorText.setText(message);
                }
            });
            Log.d("RingtoneMaker", e.getStackTrace().toString());
            return;
        }
        // keepDecoding is cleared when the progress dialog is cancelled, so a cancelled load never
        // reaches onDecodeFinished.
        if (activity.keepDecoding) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onDecodeFinished();
                }
            });
        }
    }
}
