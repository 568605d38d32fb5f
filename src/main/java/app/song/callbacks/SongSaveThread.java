/*
 * Background save for the song editor: it passes the target file and the selected span to the
 * activity's reader through loadRange, then opens that file with a MediaReader whose listener
 * always returns true. On any exception it dismisses the progress dialog, picks a no-space or a
 * general write message, shows the error and stops. On success it dismisses the dialog and posts
 * finishSave to the activity's handler with the title, path, file and request code.
 */
package app.song.callbacks;

import java.io.File;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.song.SongsEditActivity;
import app.media.reader.MediaReader;

public class SongSaveThread extends Thread {
    public final SongsEditActivity activity;
    public final String path;
    public final int startMs;
    public final int endMs;
    public final CharSequence title;
    public final int requestCode;

    public SongSaveThread(SongsEditActivity activity, String path, int start, int end, CharSequence title, int requestCode) {
        this.activity = activity;
        this.path = path;
        this.startMs = start;
        this.endMs = end;
        this.title = title;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        File file = new File(this.path);
        try {
            // The third argument is a length, not an end: start 5000 and end 20000 give 15000.
            activity.reader.loadRange(file, startMs, endMs - startMs);
            MediaReader.ProgressListener progressListener = new MediaReader.ProgressListener() {
                @Override
                public boolean onProgress(double fraction) {
                    return true;
                }
            };
            MediaReader.open(this.path, progressListener);
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            String message = e.getMessage();
            CharSequence errorMessage;
            // Only an exception whose message is exactly this text gets the no-space string.
            if ("No space left on device".equals(message)) {
                errorMessage = activity.getResources().getText(R.string.no_space_error);
            } else {
                errorMessage = activity.getResources().getText(R.string.write_error);
            }
            activity.showError(e, errorMessage);
            return;
        }
        activity.progressDialog.dismiss();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SongsEditActivity.finishSave(activity, title, path, file, requestCode);
            }
        };
        activity.handler.post(runnable);
    }
}
