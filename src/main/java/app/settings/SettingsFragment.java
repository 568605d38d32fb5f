/*
 * Settings screen built from a preferences XML. It wires the storage, rate and share entries to
 * their handlers, and when FilePicker returns a chosen path, saves it as the defaultStorage
 * preference.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.FilePicker;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Last folder chosen; set only when a matching result arrives.
     */
    public File storageFile;
    public SharedPreferences prefs;

    /**
     * The storage folder opens FilePicker for request code 1; rate and share have their listeners.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        findPreference("defaultStorage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Request code 1 is what onActivityResult checks to recognise this result.
                startActivityForResult(new Intent(getContext(), FilePicker.class), 1);
                return true;
            }
        });
        findPreference("rateApp").setOnPreferenceClickListener(new RateAppListener(this));
        findPreference("shareApp").setOnPreferenceClickListener(new ShareAppListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with a file_path extra is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && intent.hasExtra("file_path")) {
                // Passing the path through File lets getAbsolutePath turn a relative path into an
                // absolute one.
                this.storageFile = new File(intent.getStringExtra("file_path"));
                Context context = getContext();
                // The package name plus "_preferences" is the file the default shared preferences
                // use, so the defaultStorage entry on this screen sees the new value.
                this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("defaultStorage", this.storageFile.getAbsolutePath());
                // commit writes at once on the calling thread.
                editor.commit();
            }
    }
}
