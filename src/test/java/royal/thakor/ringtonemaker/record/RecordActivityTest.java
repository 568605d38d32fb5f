/*
 * Drives the recording screen through a full record-and-save run, through its failure paths,
 * through leaving mid-recording and through a refused permission. Each test builds the activity,
 * answers its permission request with Phone.answerPermissions, and then presses startButton and
 * stopButton directly, reading fields such as recorder, recordFile and amplitudeIndex. The
 * successful run follows the screen into SongsEditActivity. There it saves through
 * SongsEditActivityTest.save, then checks the MediaStore row and the saved file's duration before
 * expecting RoyalPlayer to open.
 */
package royal.thakor.ringtonemaker.record;

import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Phone;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.player.RoyalPlayer;
import royal.thakor.ringtonemaker.song.SongsEditActivity;
import royal.thakor.ringtonemaker.song.SongsEditActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordActivityTest extends PhoneTest {

    @Test
    public void recordsThenTheEditorSavesARingtoneOfTheRecording() throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The permission answer must come before any button press, since a refusal finishes the
        // screen (see aRefusalClosesTheScreen).
        Phone.answerPermissions(record, true);
        assertFalse(record.isFinishing());
        record.startButton.performClick();
        // Starting a recording stops MusicPlayerServices, so music playback does not run alongside
        // the microphone.
        assertEquals(MusicPlayerServices.class.getName(), shadowOf(record).getNextStoppedService().getComponent().getClassName());
        MediaRecorder recorder = record.recorder;
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertEquals(record.recordFile.getAbsolutePath(), shadowOf(recorder).getOutputPath());
        assertTrue(record.recordAnimation.isRunning());
        assertEquals(View.VISIBLE, record.stopButton.getVisibility());
        advance(2000);
        // Two seconds of advanced time show as "0:02.0" (minutes, two-digit seconds, one tenth
        // digit), and the test expects 20 amplitude entries by then.
        assertEquals("0:02.0", record.timerText.getText().toString());
        assertEquals(20, record.amplitudeIndex);
        record.stopButton.performClick();
        assertFalse(record.recordAnimation.isRunning());
        // A stop after real recorded time both halts the animation and finishes this screen,
        // handing the file on to the editor.
        assertTrue(record.isFinishing());
        final SongsEditActivity editor = next(record, SongsEditActivity.class);
        Phone.waitFor(() -> !editor.progressDialog.isShowing());
        assertEquals("record", editor.nameText.getText().toString());
        assertEquals("00:00:02", editor.lengthText.getText().toString());
        // Type 3 in the save dialog writes under RingtoneMakers/Ringtone with " Ringtone" appended
        // to the name "record", which gives the path checked below.
        SongsEditActivityTest.save(editor, 3);
        String path = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/record Ringtone.m4a").getPath();
        try (Cursor row = row(path)) {
            assertTrue(row.moveToFirst());
            assertEquals("audio/mp4", row.getString(row.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
        }
        // The saved ringtone must keep roughly the two seconds recorded; 1900 ms leaves a margin
        // under the 2000 ms advanced.
        assertTrue(Phone.duration(path) > 1900);
        next(editor, RoyalPlayer.class);
    }

    @Test
    public void aStopAtOnceOrAFolderThatCantBeWrittenLeavesTheScreenOnStart() throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Phone.answerPermissions(record, true);
        record.startButton.performClick();
        // A stop with no time advanced after the start must not finish the screen, must leave no
        // recordFile behind, and must show the start button again.
        record.stopButton.performClick();
        assertFalse(record.isFinishing());
        assertFalse(record.recordFile.exists());
        assertEquals(View.VISIBLE, record.startButton.getVisibility());
        File folder = record.recordFile.getParentFile();
        // Deleting the record folder and writing a one-byte file at its path means the recording
        // can no longer be created there.
        assertTrue(folder.delete());
        Files.write(folder.toPath(), new byte[1]);
        record.startButton.performClick();
        // On that failure recorder stays null, the start button stays visible, and a toast names
        // the target file record.m4a.
        assertNull(record.recorder);
        assertEquals(View.VISIBLE, record.startButton.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("record.m4a"));
    }

    @Test
    public void leavingWhileRecordingEndsItAndTheScreenComesBackOnStart() {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity record = controller.get();
        Phone.answerPermissions(record, true);
        record.startButton.performClick();
        advance(500);
        // Pausing and stopping the activity ends the recording, so the timer text must stay frozen
        // while another 500 ms is advanced.
        controller.pause().stop();
        String shown = record.timerText.getText().toString();
        advance(500);
        assertEquals(shown, record.timerText.getText().toString());
        // On return the screen is back in its idle state: the stop button is gone and the start
        // button is shown.
        controller.restart().resume();
        assertEquals(View.GONE, record.stopButton.getVisibility());
        assertEquals(View.VISIBLE, record.startButton.getVisibility());
    }

    @Test
    public void aRefusalClosesTheScreen() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Refusing the permission finishes the screen straight away.
        Phone.answerPermissions(record, false);
        assertTrue(record.isFinishing());
    }
}
