/*
 * Tests the settings screen and FilePicker. The storage preference opens the picker for a result,
 * and the folder it returns is saved as defaultStorage. Rate and share start their intents, with a
 * toast when the store can't open. The picker's own tests cover its add-folder dialog, listing and
 * climbing back. addFolder drives the picker's dialog and is shared by both picker tests.
 */
package royal.thakor.ringtonemaker.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.settings.SettingsFragment;
import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends PhoneTest {

    public SettingsFragment settings(SettingsActivity activity) {
        // Lets posted main-thread work run before the fragment is looked up by its container id.
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Types a name into the picker's add-folder dialog and presses OK.
     */
    public static AlertDialog addFolder(FilePicker picker, String name) {
        shadowOf(picker).clickMenuItem(R.id.action_add_folder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returned so callers can check whether the dialog stayed open, as it does for a blank
        // name.
        return dialog;
    }

    @Test
    public void theFolderChosenInThePickerBecomesTheDefaultStorage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings(activity).findPreference("defaultStorage").performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePicker.class.getName(), request.intent.getComponent().getClassName());
        // Builds the picker from the request's own intent, as the system would.
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, request.intent).setup().get();
        addFolder(picker, "Tones");
        shadowOf(picker).clickMenuItem(R.id.action_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result code and intent back to the settings activity's
        // onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String folder = new File(FilePicker.rootPath, "Tones").getAbsolutePath();
        // Default preferences live in the file named package + "_preferences"; mode 0 is private.
        assertEquals(folder, app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("defaultStorage", null));
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAndShareOpenTheirIntents() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = settings(activity);
        fragment.findPreference("rateApp").performClick();
        assertEquals(Uri.parse("market://details?id=royal.thakor.ringtonemaker"), shadowOf(activity).getNextStartedActivity().getData());
        // With checking on, starting an intent that no activity resolves throws, which leads to
        // the toast path.
        shadowOf(app).checkActivities(true);
        fragment.findPreference("rateApp").performClick();
        assertEquals("Could not open Android Playstore.", ShadowToast.getTextOfLatestToast());
        // Switched off again so the chooser for sharing starts without a resolving activity.
        shadowOf(app).checkActivities(false);
        fragment.findPreference("shareApp").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=royal.thakor.ringtonemaker"));
    }

    @Test
    public void thePickerListsFoldersAddsThemAndClimbsBack() {
        // Read by the picker when its class loads
        File root = new File(FilePicker.rootPath);
        // Made before the picker is built, so it is in the first listing.
        new File(root, "Existing").mkdirs();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class).setup().get();
        assertEquals(root.getAbsolutePath(), picker.currentFolder.getAbsolutePath());
        // A name of only spaces is rejected and the dialog stays shown.
        AlertDialog dialog = addFolder(picker, "  ");
        assertTrue(dialog.isShowing());
        // An existing name gives a toast and leaves the current folder as it was.
        addFolder(picker, "Existing");
        assertEquals("Already exist Folder", ShadowToast.getTextOfLatestToast());
        assertEquals(root.getAbsolutePath(), picker.currentFolder.getAbsolutePath());
        // A new name closes the dialog and moves into the new folder, which is empty.
        dialog = addFolder(picker, "New");
        assertFalse(dialog.isShowing());
        assertEquals(new File(root, "New").getAbsolutePath(), picker.currentFolder.getAbsolutePath());
        assertEquals(0, picker.folders.size());
        // Back climbs to the parent and lists its folders again.
        picker.onBackPressed();
        assertEquals(root.getAbsolutePath(), picker.currentFolder.getAbsolutePath());
        assertTrue(picker.folders.contains(new File(root, "Existing")));
        int existing = picker.folders.indexOf(new File(root, "Existing"));
        // Clicking a listed folder enters it.
        shadowOf(picker.getListView()).performItemClick(existing);
        assertEquals("Existing", picker.currentFolder.getName());
    }
}
