/*
 * Tests the music list, which plays through the bound MusicPlayerServices and falls back to a
 * notification once the screen leaves. The open helper adds "First" (Album B) and, when both is
 * true, a copy named "Second" (Album A), which sorts to position 0. It then builds the activity
 * and idles, so the service connection is done before a test reads musicService. Tests follow the
 * service's position and playing state through taps, the panel buttons, song ends, refreshes, a
 * new screen instance and notification actions, and they also check the row menus and the ringtone
 * defaults.
 */
package royal.thakor.ringtonemaker.song;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Phone;
import host.PhoneContext;
import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.SetContactActivity;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongsListActivityTest extends PhoneTest {
    /**
     * With both songs, second is at position 0 and first at position 1.
     */
    public File first, second;
    /**
     * The MediaStore content Uri of first, compared with defaults, shares and the contact intent.
     */
    public Uri firstUri;

    /**
     * Two songs, listed by album: second ("Album A") before first ("Album B").
     */
    public ActivityController<SongsListActivity> open(boolean both) throws Exception {
        first = media("song.mp3", "Music");
        firstUri = addSong(first, "First", "Album B", 7);
        if (both) {
            second = new File(first.getParent(), "second.mp3");
            java.nio.file.Files.copy(first.toPath(), second.toPath());
            addSong(second, "Second", "Album A", 8);
        }
        ActivityController<SongsListActivity> controller = Robolectric.buildActivity(SongsListActivity.class).setup();
        // The idle lets the service binding complete, so isBound and musicService are set once
        // open returns.
        idle();
        return controller;
    }

    public static View row(SongsListActivity list, int position, int id) {
        return row(list.recyclerView, position, id);
    }

    @Test
    public void listsMusicByAlbumLeavingOutRingtoneMakers() throws Exception {
        // A song under RingtoneMakers is left out, so only the two Music songs are counted.
        addSong(media("song.mp3", "RingtoneMakers/Ringtone"), "Made", "Album 0", 1);
        SongsListActivity list = open(true).get();
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("Second", list.songs.get(0).title);
        assertEquals("First", list.songs.get(1).title);
        assertEquals("Album A", ((android.widget.TextView) row(list, 0, R.id.row_album)).getText().toString());
        // The row_artist view of a row shows the song's length, "00:00:02".
        assertEquals("00:00:02", ((android.widget.TextView) row(list, 1, R.id.row_artist)).getText().toString());
        addSong(media("song.mp3", "Other"), "Third", "Album C", 9);
        refresh(list.swipeRefresh);
        // A refresh picks up a song added under another folder, giving three rows.
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        list.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapPlaysThroughTheBoundServiceAndTheControlsWrapAround() throws Exception {
        SongsListActivity list = open(true).get();
        assertTrue(list.isBound);
        row(list, 1, R.id.song_layouts).performClick();
        assertEquals(View.VISIBLE, list.playerLayout.getVisibility());
        assertTrue(list.musicService.isPlaying());
        advance(500);
        assertEquals("First", list.songNameText.getText().toString());
        assertTrue(list.seekBar.getProgress() > 0);
        // With two songs, next from position 1 wraps to 0 and previous goes back to 1.
        list.nextButton.performClick();
        assertEquals(0, list.musicService.position);
        list.previousButton.performClick();
        assertEquals(1, list.musicService.position);
        list.pauseButton.performClick();
        assertTrue(list.musicService.isPaused());
        list.playButton.performClick();
        assertTrue(list.musicService.isPlaying());
        // Stop ends playback and hides the panel.
        list.stopButton.performClick();
        assertFalse(list.musicService.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
    }

    @Test
    public void afterARefreshAndOnANewScreenTheTappedAndTheNextSongsPlay() throws Exception {
        ActivityController<SongsListActivity> controller = open(true);
        SongsListActivity list = controller.get();
        row(list, 0, R.id.song_layouts).performClick();
        File third = media("song.mp3", "Other");
        addSong(third, "Third", "Album C", 9);
        refresh(list.swipeRefresh);
        // After the refresh the new "Album C" song sits at position 2, and tapping it makes it the
        // service's data source.
        row(list, 2, R.id.song_layouts).performClick();
        assertEquals(third.getPath(), Phone.path(shadowOf(list.musicService.mediaPlayer).getDataSource()));
        controller.pause().stop();
        // A fresh screen reattaches to the running service; next from position 2 wraps to 0, which
        // is second.
        SongsListActivity again = Robolectric.buildActivity(SongsListActivity.class).setup().get();
        idle();
        again.nextButton.performClick();
        assertEquals(second.getPath(), Phone.path(shadowOf(again.musicService.mediaPlayer).getDataSource()));
    }

    @Test
    public void aSongWhoseFileIsGoneIsPassedOverAndEachPlayerBeforeIsLetGo() throws Exception {
        SongsListActivity list = open(true).get();
        // second, at position 0, is the song that follows first once first ends.
        second.delete();
        row(list, 1, R.id.song_layouts).performClick();
        MediaPlayer played = list.musicService.mediaPlayer;
        advance(2500);
        // After first ends, its player is released (State.END), and with the following file gone
        // the service is left not playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        assertFalse(list.musicService.isPlaying());
        list.nextButton.performClick();
        // A press of next starts playback again.
        assertTrue(list.musicService.isPlaying());
    }

    @Test
    public void stoppingBeforeTheServiceConnectsIsQuiet() throws Exception {
        addSong(media("song.mp3", "Music"), "First", "Album B", 7);
        // Stopping before resume and before idle means the service never connected; the test only
        // expects no exception.
        Robolectric.buildActivity(SongsListActivity.class).create().start().stop();
    }

    @Test
    public void oneSongStopsInsteadOfSteppingAndTheSwipeCloses() throws Exception {
        SongsListActivity list = open(false).get();
        row(list, 0, R.id.row_icon).performClick();
        // With a single song, next stops playback and hides the panel instead of replaying the
        // same song.
        list.nextButton.performClick();
        assertFalse(list.musicService.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        row(list, 0, R.id.row_icon).performClick();
        // 2500 ms runs past the song's end; with no other song, playback stops and the panel
        // hides.
        advance(2500);
        idle();
        assertFalse(list.musicService.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        row(list, 0, R.id.row_icon).performClick();
        swipe(list.playerLayout);
        assertFalse(list.musicService.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
    }

    @Test
    public void playMenuEditsPlaysAndShares() throws Exception {
        SongsListActivity list = open(true).get();
        choose(row(list, 1, R.id.play_btn), R.id.play_song);
        assertTrue(list.musicService.isPlaying());
        // The chooser wraps the send intent in EXTRA_INTENT, which carries first's content Uri as
        // the stream.
        choose(row(list, 1, R.id.play_btn), R.id.share_song);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(firstUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        choose(row(list, 1, R.id.play_btn), R.id.edit_song);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(SongsEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first.getAbsolutePath(), edit.getData().toString());
        assertTrue(list.isFinishing());
    }

    @Test
    public void optionMenuSetsDefaultsAndOpensTheContactScreen() throws Exception {
        SongsListActivity list = open(true).get();
        choose(row(list, 1, R.id.option_btn), R.id.default_ringtone);
        assertEquals(firstUri, RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE));
        choose(row(list, 1, R.id.option_btn), R.id.default_notification);
        assertEquals(firstUri, RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_NOTIFICATION));
        choose(row(list, 1, R.id.option_btn), R.id.menu_contact);
        org.robolectric.shadows.ShadowActivity.IntentForResult contact = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SetContactActivity.class.getName(), contact.intent.getComponent().getClassName());
        // The contact screen gets request code 10 and the song's content Uri as its data.
        assertEquals(10, contact.requestCode);
        assertEquals(firstUri, contact.intent.getData());
        // With first's MediaStore row deleted, setting a default must insert a row again, whose
        // DURATION must equal the file's measured length.
        app.getContentResolver().delete(firstUri, null, null);
        choose(row(list, 1, R.id.option_btn), R.id.default_notification);
        try (Cursor row = row(first.getPath())) {
            assertTrue(row.moveToFirst());
            assertEquals(Phone.duration(first.getPath()), row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        }
    }

    @Test
    public void withoutWriteSettingsOnlyAToastComes() throws Exception {
        SongsListActivity list = open(true).get();
        // MODE_ERRORED for WRITE_SETTINGS makes the screen treat settings writes as not allowed.
        shadowOf((AppOpsManager) list.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), list.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(row(list, 1, R.id.option_btn), R.id.default_ringtone);
        assertEquals("Ringtone Maker: Allow Permission to Granted Ringtone set", ShadowToast.getTextOfLatestToast());
        // Only the toast appears, and no default ringtone is set.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void leavingHandsPlaybackToTheNotificationAndItsActionsComeBack() throws Exception {
        ActivityController<SongsListActivity> controller = open(true);
        SongsListActivity list = controller.get();
        row(list, 0, R.id.song_layouts).performClick();
        MusicPlayerServices service = list.musicService;
        controller.pause().stop();
        idle();
        // Once the screen stops while a song plays, the service takes over with a foreground
        // notification.
        assertTrue(service.notificationPlay);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The "main" action refreshes the notification; the media session in its extras must be
        // the same one as before.
        list.startService(new Intent(list, MusicPlayerServices.class).setAction("royal.thakor.ringtonemaker.player.main"));
        idle();
        // One media session serves every refresh
        assertEquals(shown.extras.get(Notification.EXTRA_MEDIA_SESSION),
                shadowOf(service).getLastForegroundNotification().extras.get(Notification.EXTRA_MEDIA_SESSION));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel named after the package uses IMPORTANCE_LOW.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("royal.thakor.ringtonemaker").getImportance());
        assertTrue(service.isPlaying());
        // Playback starts at position 0 with two songs: next goes to 1, next wraps to 0, previous
        // goes to 1, play pauses, play resumes, and close stops, all at position 1.
        String[] actions = {"next", "next", "previous", "play", "play", "close"};
        int[] positions = {1, 0, 1, 1, 1, 1};
        boolean[] playing = {true, true, true, false, true, false};
        for (int i = 0; i < actions.length; i++) {
            list.startService(new Intent(list, MusicPlayerServices.class).setAction("royal.thakor.ringtonemaker.player." + actions[i]));
            idle();
            assertEquals(actions[i], positions[i], service.position);
            assertEquals(actions[i], playing[i], service.isPlaying());
        }
        // The service is still registered after close.
        assertTrue(PhoneContext.services.containsKey(MusicPlayerServices.class.getName()));
    }

    @Test
    public void whenASongEndsTheNextPlaysAndTheListFollows() throws Exception {
        SongsListActivity list = open(true).get();
        row(list, 1, R.id.song_layouts).performClick();
        // 2500 ms passes the two-second song at position 1, so the service wraps to the next song
        // at position 0 and keeps playing.
        advance(2500);
        assertEquals(0, list.musicService.position);
        idle();
        // Repeated idles and a short advance let the list receive the service's change, so
        // list.position follows to 0.
        idle();
        advance(10);
        assertEquals(0, list.position);
        assertTrue(list.musicService.isPlaying());
    }
}
