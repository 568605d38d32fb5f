/*
 * Drives RoyalPlayer, started with ACTION_EDIT and a file path parsed as its Uri data. Playback
 * goes through Robolectric's ShadowMediaPlayer, and time is moved with PhoneTest.advance so the
 * progress ticker and the end of playback run. The tests cover play, pause, stop and back; release
 * on destroy; a file with no sound and no extension; the default-ringtone, contact and share
 * buttons; and the rate fallback from store to web to toast.
 */
package royal.thakor.ringtonemaker.player;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.edit.SetContactActivity;
import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoyalPlayerTest extends PhoneTest {
    /**
     * The copied song file, set by open().
     */
    public File tone;

    public RoyalPlayer open() throws Exception {
        // Copies song.mp3 into RingtoneMakers/Ringtone on external storage.
        tone = media("song.mp3", "RingtoneMakers/Ringtone");
        // Uri.parse of an absolute path gives a Uri with no scheme, only that path.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(tone.getAbsolutePath()));
        return Robolectric.buildActivity(RoyalPlayer.class, intent).setup().get();
    }

    @Test
    public void playsPausesAndStops() throws Exception {
        RoyalPlayer player = open();
        // The title shown is the file name without its extension.
        assertEquals("song", player.songNameText.getText().toString());
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        advance(500);
        // A progress above 40 after 500 ms shows the ticker updated the seek bar while time
        // passed.
        assertTrue(player.seekBar.getProgress() > 40);
        player.pauseButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        player.stopButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.playButton.performClick();
        // 2500 ms is longer than the 2.16 s song, so playback completes and the play button shows
        // again.
        advance(2500);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        player.backAppButton.performClick();
        assertEquals(MyRingtoneLists.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingLetsThePausedPlayerAndItsTickerGo() throws Exception {
        ActivityController<RoyalPlayer> controller = Robolectric.buildActivity(RoyalPlayer.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(media("song.mp3", "RingtoneMakers/Ringtone").getPath()))).setup();
        RoyalPlayer player = controller.get();
        player.playButton.performClick();
        player.pauseButton.performClick();
        controller.pause().stop().destroy();
        // After destroy, no progress update is still queued on the handler.
        assertFalse(player.handler.hasCallbacks(player.progressUpdater));
        // END is the state ShadowMediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void aFileWithoutSoundOrExtensionOpensAndGoesBack() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "RingtoneMakers/Ringtone/broken");
        broken.getParentFile().mkdirs();
        // 100 zero bytes with no extension: a file that isn't sound.
        Files.write(broken.toPath(), new byte[100]);
        RoyalPlayer player = Robolectric.buildActivity(RoyalPlayer.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(broken.getPath()))).setup().get();
        assertEquals("broken", player.songNameText.getText().toString());
        // Two play clicks and some time must pass without an exception.
        player.playButton.performClick();
        player.playButton.performClick();
        advance(100);
        player.onBackPressed();
        assertEquals(MyRingtoneLists.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void makeDefaultContactAndShares() throws Exception {
        RoyalPlayer player = open();
        player.makeDefaultButton.performClick();
        // Reads back the system default ringtone that the button set.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE);
        assertEquals(uri, player.getRingtoneUri());
        player.chooseContactButton.performClick();
        ShadowActivity.IntentForResult contact = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(SetContactActivity.class.getName(), contact.intent.getComponent().getClassName());
        // The contact screen receives the same URI as its intent data.
        assertEquals(uri, contact.intent.getData());
        player.shareRingtoneButton.performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing the ringtone streams that same URI.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        player.shareAppButton.performClick();
        share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
    }

    @Test
    public void rateOpensTheStoreElseTheWebElseAToast() throws Exception {
        RoyalPlayer player = open();
        // With checking on and nothing registered, neither the store nor the web intent resolves,
        // so the first click only shows a toast.
        shadowOf(app).checkActivities(true);
        player.rateAppButton.performClick();
        assertEquals("Could not open Android Playstore.", ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web page, so the next click falls back to it instead of the
        // toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        player.rateAppButton.performClick();
        assertEquals(web.getData(), shadowOf(player).getNextStartedActivity().getData());
    }
}
