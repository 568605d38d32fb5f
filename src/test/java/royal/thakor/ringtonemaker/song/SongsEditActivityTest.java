/*
 * Tests the sound editor, opened with an ACTION_EDIT intent whose data is a file path: loading,
 * range preview, saving by type, file naming and error texts. The open helper waits for the
 * loading progress dialog to close before returning. save drives the save menu and the SaveDialog
 * spinner and waits for the writing to finish, and RecordActivityTest reuses it. Tests check the
 * saved files by path, their MediaStore flags and durations, the defaults set through
 * RingtoneManager, and which screen opens next.
 */
package royal.thakor.ringtonemaker.song;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.settings.SaveDialog;
import host.Phone;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.RoyalPlayer;
import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongsEditActivityTest extends PhoneTest {

    public SongsEditActivity open(File file) throws Exception {
        // The data Uri is parsed from the absolute path itself, with no file scheme, which is what
        // the list screens pass too.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
        final SongsEditActivity editor = Robolectric.buildActivity(SongsEditActivity.class, intent).setup().get();
        // Loading happens while progressDialog shows, so fields like nameText are only ready after
        // it closes.
        Phone.waitFor(() -> !editor.progressDialog.isShowing());
        return editor;
    }

    /**
     * Saves the range as the given SaveDialog type and waits for the writing thread.
     */
    public static void save(final SongsEditActivity editor, int type) throws Exception {
        // Each step is followed by idle so queued UI work runs before the next click; the last
        // wait covers the writing, which ends when progressDialog closes.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        dialog.typeSpinner.setSelection(type);
        idle();
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        Phone.waitFor(() -> !editor.progressDialog.isShowing());
        idle();
    }

    @Test
    public void opensShowsTheSoundAndPreviewsTheRange() throws Exception {
        SongsEditActivity editor = open(media("song.mp3", "Music"));
        assertEquals("song", editor.nameText.getText().toString());
        assertEquals("00:00:02", editor.lengthText.getText().toString());
        assertEquals(0, editor.seekBar.getLeftProgress());
        // The range opens with the left handle at 0 and the right handle at 2160.
        assertEquals(2160, editor.seekBar.getRightProgress());
        editor.seekBar.setLeftProgress(1500);
        // 1500 ms shows as "00:00:01" because the fraction of a second is dropped.
        assertEquals("00:00:01", editor.leftTimeText.getText().toString());
        editor.playButton.performClick();
        idle();
        assertTrue(editor.mediaPlayer.isPlaying());
        // Playback of the range starts from the left handle, at 1500 or later.
        assertTrue(editor.mediaPlayer.getCurrentPosition() >= 1500);
        advance(700);
        // The preview has stopped on its own within 700 ms of starting at 1500.
        assertFalse(editor.mediaPlayer.isPlaying());
        shadowOf(editor).clickMenuItem(R.id.action_reset);
        assertEquals(0, editor.seekBar.getLeftProgress());
        shadowOf(editor).clickMenuItem(R.id.action_help);
        assertEquals(editor.getString(R.string.help_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void savedRingtonePlaysAndIsListed() throws Exception {
        SongsEditActivity editor = open(media("song.mp3", "Music"));
        editor.seekBar.setLeftProgress(500);
        editor.seekBar.setRightProgress(1500);
        // Saving the 500 to 1500 range gives a 1000 ms file, which the DURATION column must show;
        // type 3 goes under RingtoneMakers/Ringtone.
        save(editor, 3);
        String path = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/song Ringtone.mp3").getPath();
        try (Cursor row = row(path)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
            // The saved ringtone row carries IS_RINGTONE and IS_MUSIC set to 1 and IS_ALARM set to
            // 0.
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));
            assertEquals(1000, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        }
        assertTrue(editor.isFinishing());
        RoyalPlayer player = next(editor, RoyalPlayer.class);
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(Phone.duration(path), player.mediaPlayer.getDuration());
        MyRingtoneLists list = Robolectric.buildActivity(MyRingtoneLists.class).setup().get();
        // The made-tones list now holds exactly the one saved file, since the source under Music
        // is not listed there.
        assertEquals(1, list.songs.size());
    }

    @Test
    public void aSavedNotificationAsksToBecomeTheDefault() throws Exception {
        SongsEditActivity editor = open(media("song.mp3", "Music"));
        // Type 2 saves as a notification and, after saving, asks whether it should become the
        // default.
        save(editor, 2);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.default_notification_question), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String path = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Notification/song Notification.mp3").getPath();
        try (Cursor row = row(path)) {
            assertTrue(row.moveToFirst());
            // The expected default is the external audio content Uri with the saved row's _id
            // appended.
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(row.getColumnIndexOrThrow("_id")));
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_NOTIFICATION));
        }
        next(editor, MyRingtoneLists.class);
    }

    @Test
    public void theSettingsFolderAndAFreeNameAreUsed() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Chosen");
        // defaultStorage in the default shared preferences overrides the RingtoneMakers folders as
        // the save target.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("defaultStorage", folder.getPath()).commit();
        folder.mkdirs();
        // A one-byte "song Music.mp3" already exists, so type 0 must pick the free name "song
        // Music1.mp3", and its length above 1 shows it was really written.
        Files.write(new File(folder, "song Music.mp3").toPath(), new byte[1]);
        SongsEditActivity editor = open(media("song.mp3", "Music"));
        save(editor, 0);
        assertTrue(new File(folder, "song Music1.mp3").length() > 1);
        next(editor, RoyalPlayer.class);
    }

    @Test
    public void unreadableFilesShowTheirErrorText() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "Music/broken.mp3");
        broken.getParentFile().mkdirs();
        // 100 zero bytes named .mp3 fail with the parser's "No MPEG audio frame" text, while the
        // same bytes as .ogg show the general read_error string.
        Files.write(broken.toPath(), new byte[100]);
        assertTrue(open(broken).errorText.getText().toString().contains("No MPEG audio frame"));
        File voice = new File(Environment.getExternalStorageDirectory(), "Music/voice.ogg");
        Files.write(voice.toPath(), new byte[100]);
        SongsEditActivity editor = open(voice);
        assertEquals(editor.getString(R.string.read_error), editor.errorText.getText().toString());
    }

    @Test
    public void aFailedWriteShowsTheWriteError() throws Exception {
        File file = media("song.mp3", "Music");
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("defaultStorage", file.getPath() + "/inside").commit();
        SongsEditActivity editor = open(file);
        save(editor, 3);
        assertEquals(editor.getString(R.string.write_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());
    }
}
