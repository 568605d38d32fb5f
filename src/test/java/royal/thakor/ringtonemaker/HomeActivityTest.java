/*
 * Tests HomeActivity's navigation and menus. Each of the six icons, and each of their labels,
 * starts its own screen and finishes home. The About item shows its dialog, Share writes the app
 * picture to external storage and starts a PNG chooser, and Back asks before closing. Every test
 * builds a fresh, resumed activity after PhoneTest has set up the phone.
 */
package royal.thakor.ringtonemaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import royal.thakor.ringtonemaker.edit.SettingsActivity;
import royal.thakor.ringtonemaker.record.RecordActivity;
import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;
import royal.thakor.ringtonemaker.ringtone.MyVideoLists;
import royal.thakor.ringtonemaker.song.SongsListActivity;
import royal.thakor.ringtonemaker.video.VideoListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends PhoneTest {

    public HomeActivity home() {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // are in place.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void everyIconAndLabelOpensItsScreenAndFinishesHome() {
        // The order must match the icons and labels arrays below, index by index.
        Class<?>[] screens = {SongsListActivity.class, MyRingtoneLists.class, RecordActivity.class,
                VideoListActivity.class, MyVideoLists.class, SettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Pass 0 clicks the icon and pass 1 clicks its label.
            for (int label = 0; label < 2; label++) {
                // Each click gets a new activity, because the click finishes the previous one.
                HomeActivity home = home();
                View[] icons = {home.musicButton, home.myRingtonesButton, home.microphoneButton,
                        home.videoButton, home.myVideoButton, home.settingsButton};
                View[] labels = {home.musicText, home.myRingtonesText, home.microphoneText,
                        home.videoText, home.myVideoText, home.settingsText};
                (label == 0 ? icons : labels)[i].performClick();
                // getNextStartedActivity takes the oldest intent the activity has started.
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                assertTrue(home.isFinishing());
            }
        }
    }

    @Test
    public void aboutShowsItsDialog() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.about_app);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareWritesThePictureAndOpensAChooser() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.share_app);
        File picture = new File(Environment.getExternalStorageDirectory(),
                "android/data/royal.thakor.ringtonemaker/royal/RingtoneMaker.png");
        // length() is 0 for a missing file, so this proves the picture was written with content.
        assertTrue(picture.length() > 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
    }

    @Test
    public void backAsksFirstAndYesCloses() {
        HomeActivity home = home();
        home.onBackPressed();
        // Back alone only shows the dialog; it must not finish.
        assertFalse(home.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work the button click posted to the main looper before the state is checked.
        idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }
}
