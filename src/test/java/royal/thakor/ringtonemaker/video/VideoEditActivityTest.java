/*
 * Drives the video editor under Robolectric. open builds it from the same two extras that the list
 * screens put on their edit intent. The tests then move the slice bar and markers, play, reset and
 * save. saveAs walks the save dialog and waits for the editor to finish, leaving next() to find
 * the screen it started. The last test starts the trimming service on its own and reads the reply
 * that arrives through a messenger.
 */
package royal.thakor.ringtonemaker.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

import app.settings.SaveDialog;
import app.settings.VideoSaveDialog;
import host.Phone;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.VideoTrimmingService;
import royal.thakor.ringtonemaker.player.RoyalPlayer;
import royal.thakor.ringtonemaker.ringtone.MyVideoLists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoEditActivityTest extends PhoneTest {

    /**
     * In these tests choice 1 ends in an .m4a audio file and choice 2 in an .mp4. idle runs the
     * work that setup posted before the caller reads any fields.
     */
    public VideoEditActivity open(File video, int choice) {
        Intent intent = new Intent().putExtra("videofilename", video.getAbsolutePath()).putExtra("userChoice", choice);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Saves under the given name and runs until MediaScanHandler has opened the next screen. The
     * process lives on: an exit fails the test.
     */
    public static void saveAs(final VideoEditActivity editor, Class<? extends Dialog> asks, String name) throws Exception {
        // The dialog class depends on the choice the editor was opened with, so callers pass
        // SaveDialog for 1 and VideoSaveDialog for 2.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(asks, dialog.getClass());
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.btn_save).performClick();
        // While the wait runs, this manager turns any System.exit into a SecurityException instead
        // of ending the test JVM. The finally block puts the previous manager back even when
        // waitFor throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Phone.waitFor(editor::isFinishing);
        } finally {
            System.setSecurityManager(previous);
        }
        // Runs what the finish posted, so the caller can read the started activity.
        idle();
    }

    @Test
    public void theSliceFollowsTheBarAndTheMarkersAndPlayStopsAtItsEnd() throws Exception {
        VideoEditActivity editor = open(media("clip.mp4", "Movies"), 1);
        // The title is the file name without its extension: clip.mp4 gives clip.
        assertEquals("clip", editor.titleText.getText().toString());
        int duration = Phone.duration(editor.videoPath);
        // A fresh editor keeps the whole clip, from 0 to its duration.
        assertEquals(0, editor.trimInfo.start);
        assertEquals(duration, editor.trimInfo.end);
        assertEquals(VideoEditActivity.formatTime(duration, true), editor.rightTimeText.getText().toString());
        editor.seekBar.setLeftProgress(1000);
        editor.seekBar.setRightProgress(2000);
        // Left 1000 and right 2000 give start 1000 and duration 2000 − 1000 = 1000.
        assertEquals(1000, editor.startMillis);
        assertEquals(1000, editor.durationMillis);
        editor.videoView.seekTo(1500);
        // The stop marker takes the player's position, 1500, as the new end, inside the 1000–2000
        // slice.
        editor.stopMarkerButton.performClick();
        assertEquals(1500, editor.trimInfo.end);
        editor.playButton.performClick();
        idle();
        assertTrue(editor.videoView.isPlaying());
        assertTrue(editor.seekBar.showTime);
        // Moves the clock 600 ms, enough to reach the marked end; after that both playback and the
        // bar's time display are off.
        advance(600);
        assertFalse(editor.videoView.isPlaying());
        assertFalse(editor.seekBar.showTime);
        // Reset brings back 0 to the full duration.
        shadowOf(editor).clickMenuItem(R.id.action_reset);
        assertEquals(0, editor.trimInfo.start);
        assertEquals(duration, editor.trimInfo.end);
    }

    @Test
    public void theBarKeepsItsHandlesInBounds() throws Exception {
        VideoEditActivity editor = open(media("clip.mp4", "Movies"), 1);
        editor.seekBar.setProgressMinDiff(500);
        // Right 99999 is held at the clip's duration, and left −10 at 0.
        editor.seekBar.setRightProgress(99999);
        assertEquals(Phone.duration(editor.videoPath), editor.seekBar.getRightProgress());
        editor.seekBar.setLeftProgress(-10);
        assertEquals(0, editor.seekBar.getLeftProgress());
        // With left at 0, right 300 would leave a gap under the 500 minimum, so right is held at 0
        // + 500 = 500.
        editor.seekBar.setRightProgress(300);
        assertEquals(500, editor.seekBar.getRightProgress());
        // Left 400 would leave only 100 before right 500, and the bar reports 0.
        editor.seekBar.setLeftProgress(400);
        assertEquals(0, editor.seekBar.getLeftProgress());
        editor.seekBar.setSliceBlocked(true);
        // Action 0 is ACTION_DOWN at x 100, y 10; while the slice is blocked, the bar does not
        // consume the touch.
        assertFalse(editor.seekBar.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 100, 10, 0)));
    }

    @Test
    public void toMp3SavesTheAudioAndOpensItInRoyalPlayer() throws Exception {
        VideoEditActivity editor = open(media("clip.mp4", "Movies"), 1);
        // On the 3 s clip, a left handle at 1000 leaves 2000 ms, allowing 100 ms either way.
        editor.seekBar.setLeftProgress(1000);
        saveAs(editor, SaveDialog.class, "tone");
        File out = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/tone.m4a");
        assertEquals(2000, Phone.duration(out.getPath()), 100);
        // row, from PhoneTest, must find an entry for the saved path.
        try (Cursor row = row(out.getPath())) {
            assertTrue(row.moveToFirst());
        }
        RoyalPlayer player = next(editor, RoyalPlayer.class);
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void trimMp4SavesVideoAndAudioAndOpensMyVideos() throws Exception {
        VideoEditActivity editor = open(media("clip.mp4", "Movies"), 2);
        editor.seekBar.setRightProgress(2000);
        // A cut.mp4 already sits in the output folder, so the save picks cut1.mp4 and does not
        // overwrite it.
        media("clip.mp4", "RingtoneMakers/Ringtone").renameTo(new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/cut.mp4"));
        saveAs(editor, VideoSaveDialog.class, "cut");
        File out = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/cut1.mp4");
        assertEquals(2000, Phone.duration(out.getPath()), 100);
        MyVideoLists list = next(editor, MyVideoLists.class);
        // cut.mp4 was only copied on disk with no media store row, so the one listed item is the
        // saved file.
        assertEquals(1, list.adapter.getItemCount());
    }

    @Test
    public void backAsksFirstAndNoReturnsToTheList() throws Exception {
        VideoEditActivity editor = open(media("clip.mp4", "Movies"), 2);
        editor.onBackPressed();
        // The negative answer returns to the list without saving. The positive answer below opens
        // the save dialog instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        next(editor, VideoListActivity.class);
        editor = open(media("clip.mp4", "Movies"), 2);
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoSaveDialog);
    }

    @Test
    public void aTrimThatFailsAnswersItsError() throws Exception {
        final Message[] answer = new Message[1];
        // Starts the service directly with an input file that does not exist. Its reply comes to a
        // handler on the main looper.
        Intent intent = new Intent(app, VideoTrimmingService.class)
                .putExtra("inputFileName", new File(app.getCacheDir(), "missing.mp4").getPath())
                .putExtra("outputFileName", new File(app.getCacheDir(), "out.m4a").getPath())
                .putExtra("start", 0).putExtra("duration", 1).putExtra("userChoice", 1)
                .putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        // Copied because the looper recycles the message after handleMessage
                        // returns.
                        answer[0] = Message.obtain(message);
                    }
                }));
        app.startService(intent);
        Phone.waitFor(() -> answer[0] != null);
        // A negative arg1 is the service's failure answer.
        assertTrue(answer[0].arg1 < 0);
    }
}
