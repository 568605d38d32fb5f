/*
 * Tests the list of made tones: only files under RingtoneMakers are listed, and each can be played
 * in a bottom panel or handled through the row menus. The open helper seeds two tones in
 * RingtoneMakers/Ringtone, "tone" (album A) and a copy named "other" (album B), plus one song
 * under Music that must not appear. It then builds the activity, so the fields tone, other and
 * toneUri are set for each test to use. Tests tap rows or pick menu items via choose, then check
 * the MediaPlayer, the panel views, started intents, RingtoneManager defaults and MediaStore rows.
 */
package royal.thakor.ringtonemaker.ringtone;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.SetContactActivity;
import royal.thakor.ringtonemaker.song.SongsEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyRingtoneListsTest extends PhoneTest {
    /**
     * Set by open(): tone is listed at position 0 and other, a byte copy of it, at position 1.
     */
    public File tone, other;
    /**
     * The MediaStore content Uri returned for tone, used to compare defaults, shares and
     * deletions.
     */
    public Uri toneUri;

    /**
     * Two made tones (listed by album, "tone" first) and a song elsewhere.
     */
    public MyRingtoneLists open() throws Exception {
        tone = media("song.mp3", "RingtoneMakers/Ringtone");
        toneUri = addSong(tone, "tone", "A", 1);
        other = new File(tone.getParent(), "other.mp3");
        java.nio.file.Files.copy(tone.toPath(), other.toPath());
        addSong(other, "other", "B", 2);
        // This song lives under Music, outside RingtoneMakers, so the list's item count of 2 shows
        // it is left out.
        addSong(media("song.mp3", "Music"), "song", "C", 3);
        return Robolectric.buildActivity(MyRingtoneLists.class).setup().get();
    }

    /**
     * Looks up the child view with the given id in the row at position, delegating to PhoneTest's
     * row for the activity's recyclerView.
     */
    public static View row(MyRingtoneLists list, int position, int id) {
        return row(list.recyclerView, position, id);
    }

    @Test
    public void listsTheMadeTonesAndPlaysThemInThePanel() throws Exception {
        MyRingtoneLists list = open();
        assertEquals(2, list.adapter.getItemCount());
        row(list, 1, R.id.song_layouts).performClick();
        assertTrue(list.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, list.playerLayout.getVisibility());
        assertEquals("other", list.songNameText.getText().toString());
        advance(500);
        // After 500 ms the running time still reads "00:00:00" because the format drops the
        // fraction below a second, while the total shows the two-second length.
        assertEquals("00:00:00", list.runningTimeText.getText().toString());
        assertEquals("00:00:02", list.totalTimeText.getText().toString());
        // With two rows, next from index 1 wraps around to 0, and previous from 0 goes back to 1.
        list.nextButton.performClick();
        assertEquals(0, list.currentIndex);
        list.previousButton.performClick();
        assertEquals(1, list.currentIndex);
        list.pauseButtonView.performClick();
        assertFalse(list.mediaPlayer.isPlaying());
        list.playButtonView.performClick();
        assertTrue(list.mediaPlayer.isPlaying());
        // A swipe on the panel stops playback and hides the panel.
        swipe(list.playerLayout);
        assertFalse(list.mediaPlayer.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        list.onBackPressed();
        // Back goes to HomeActivity instead of simply closing.
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSongLetsThePlayerBeforeGoAndARefreshKeepsTheOneThatPlays() throws Exception {
        MyRingtoneLists list = open();
        row(list, 0, R.id.song_layouts).performClick();
        MediaPlayer first = list.mediaPlayer;
        list.nextButton.performClick();
        // Moving to another song releases the previous MediaPlayer, which Robolectric reports as
        // State.END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer playing = list.mediaPlayer;
        // A pull-to-refresh must not replace the player that is playing, so stop still reaches the
        // same instance.
        refresh(list.swipeRefresh);
        list.stopButton.performClick();
        assertFalse(playing.isPlaying());
        // With other's file deleted, tapping its row must not open the panel; the advance checks
        // that no queued work fails afterwards.
        other.delete();
        row(list, 1, R.id.song_layouts).performClick();
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        advance(100);
    }

    @Test
    public void deleteAsksAndOkDeletesTheFileAndItsRow() throws Exception {
        MyRingtoneLists list = open();
        row(list, 0, R.id.song_layouts).performClick();
        // As on a phone, a call in a state that doesn't allow it throws
        shadowOf(list.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Opening the delete choice already hides the panel, before the dialog is answered.
        choose(row(list, 0, R.id.play_btn), R.id.delete_song);
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        // The negative button keeps both the file and the row count.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(tone.exists());
        assertEquals(2, list.adapter.getItemCount());
        choose(row(list, 0, R.id.play_btn), R.id.delete_song);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message ends with the tone's title, "tone".
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("tone"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(tone.exists());
        assertEquals(1, list.adapter.getItemCount());
        // After a confirmed delete the MediaStore row is gone too; querying its Uri returns zero
        // rows.
        try (Cursor rows = app.getContentResolver().query(toneUri, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void playShareAndEditFromThePlayMenu() throws Exception {
        MyRingtoneLists list = open();
        choose(row(list, 0, R.id.play_btn), R.id.play_song);
        assertTrue(list.mediaPlayer.isPlaying());
        choose(row(list, 0, R.id.play_btn), R.id.share_song);
        // Sharing stops the playback that play_song started.
        assertFalse(list.mediaPlayer.isPlaying());
        // The started intent is a chooser; the real send intent sits in its EXTRA_INTENT and
        // carries the tone's content Uri as EXTRA_STREAM.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(toneUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        choose(row(list, 0, R.id.play_btn), R.id.edit_song);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(SongsEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the plain absolute path as its data, not a content Uri, and the list
        // finishes itself.
        assertEquals(tone.getAbsolutePath(), edit.getData().toString());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theOptionMenuSetsDefaultsAndOpensTheContactScreen() throws Exception {
        MyRingtoneLists list = open();
        choose(row(list, 0, R.id.option_btn), R.id.default_ringtone);
        assertEquals(toneUri, RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE));
        choose(row(list, 0, R.id.option_btn), R.id.default_notification);
        assertEquals(toneUri, RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_NOTIFICATION));
        choose(row(list, 0, R.id.option_btn), R.id.menu_contact);
        ShadowActivity.IntentForResult contact = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SetContactActivity.class.getName(), contact.intent.getComponent().getClassName());
        assertEquals(list.getPackageName(), contact.intent.getComponent().getPackageName());
        // The contact screen is started for a result with request code 10, within this app's own
        // package.
        assertEquals(10, contact.requestCode);
        shadowOf(list).clickMenuItem(R.id.about_app);
        assertEquals(list.getString(R.string.about_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(list).clickMenuItem(R.id.share_app);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share-app text holds the store id parameter for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=royal.thakor.ringtonemaker"));
    }

    @Test
    public void withoutWriteSettingsTheDialogOpensTheAppsPage() throws Exception {
        MyRingtoneLists list = open();
        // Setting the WRITE_SETTINGS app-op to MODE_ERRORED makes the screen act as if it may not
        // change system settings.
        shadowOf((AppOpsManager) list.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), list.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(row(list, 0, R.id.option_btn), R.id.default_notification);
        assertEquals("Ringtone Maker: Allow Permission to Granted Ringtone set", ShadowToast.getTextOfLatestToast());
        // With no permission, no default notification is set, and a toast appears along with a
        // dialog.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_NOTIFICATION));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button opens the settings page for this package, addressed as
        // "package:" plus the package name.
        assertEquals("package:royal.thakor.ringtonemaker", shadowOf(list).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aRowIsReusedOrInsertedWithTheTypesFlags() throws Exception {
        MyRingtoneLists list = open();
        // getRingtoneUri reads filePath; for a file that already has a MediaStore row it returns
        // that row's Uri.
        list.filePath = tone.getAbsolutePath();
        assertEquals(toneUri, list.getRingtoneUri());
        File fresh = media("song.mp3", "Fresh");
        list.filePath = fresh.getAbsolutePath();
        // With ringtoneType "2" a file without a row is inserted flagged IS_NOTIFICATION=1 and
        // IS_RINGTONE=0, titled by its file name without the extension.
        MyRingtoneLists.ringtoneType = "2";
        Uri inserted = list.getRingtoneUri();
        try (Cursor row = app.getContentResolver().query(inserted, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
            assertEquals("song", row.getString(row.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        }
        // A second call finds the row just inserted, so no duplicate is made.
        assertEquals(inserted, list.getRingtoneUri());
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s; true pads every field to two digits, while
        // false pads only the seconds, giving "1:2:05".
        assertEquals("01:02:05", MyRingtoneLists.formatDuration(3725000, true));
        assertEquals("1:2:05", MyRingtoneLists.formatDuration(3725000, false));
        // 59999 ms is cut down to 59 whole seconds rather than rounded up to a minute.
        assertEquals("00:00:59", MyRingtoneLists.formatDuration(59999, true));
    }
}
