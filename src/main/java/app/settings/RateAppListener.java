/*
 * Preference click handler that opens the app's store listing. It tries the store app's market
 * link first, then the same listing as a web page, and shows a toast if neither can be opened.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;

public class RateAppListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public RateAppListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean started = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=royal.thakor.ringtonemaker"));
        try {
            // startActivity throws ActivityNotFoundException when no app handles the link; started
            // stays false and the web link is tried.
            fragment.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException ignored) {
        }
        if (!started) {
            // The same intent is reused with only its data changed.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker"));
            try {
                fragment.startActivity(intent);
                started = true;
            } catch (ActivityNotFoundException ignored) {
            }
            if (!started) {
                Toast.makeText(fragment.getContext(), "Could not open Android Playstore.", Toast.LENGTH_SHORT).show();
            }
        }
        // The click is reported as handled on every path.
        return true;
    }
}
