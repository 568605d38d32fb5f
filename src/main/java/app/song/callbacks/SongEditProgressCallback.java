/*
 * Progress listener for the editor's reader that throttles dialog updates and reports whether to
 * go on through keepDecoding.
 */
package app.song.callbacks;

import royal.thakor.ringtonemaker.song.SongsEditActivity;
import app.media.reader.MediaReader;

public class SongEditProgressCallback implements MediaReader.ProgressListener {
    public final SongsEditActivity activity;

    public SongEditProgressCallback(SongsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onProgress(double fraction) {
        long currentTimeMillis = System.currentTimeMillis();
        // Update the dialog at most every 100 ms
        if (currentTimeMillis - activity.lastProgressTime > 100) {
            // The fraction is scaled to the dialog's max: with max 100 and fraction 0.375,
            // progress becomes 37 after the int cast truncates.
            activity.progressDialog.setProgress((int) (activity.progressDialog.getMax() * fraction));
            activity.lastProgressTime = currentTimeMillis;
        }
        return activity.keepDecoding;
    }
}
