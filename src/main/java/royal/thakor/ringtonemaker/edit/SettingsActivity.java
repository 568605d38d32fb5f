/*
 * Shows the app's preference screen in the R.id.settings container and opens deeper preference
 * screens as fragments when a preference names one. Back leaves settings for HomeActivity.
 */
package royal.thakor.ringtonemaker.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.SettingsFragment;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key does not pop sub-screens from the fragment back
        // stack. It always opens HomeActivity and finishes this activity.
        startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Bundle bundle = pref.getExtras();
        ClassLoader classLoader = getClassLoader();
        // Builds the fragment from the class name the preference declares.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(classLoader, pref.getFragment());
        fragment.setArguments(bundle);
        // Links the new screen to the screen that opened it.
        fragment.setTargetFragment(caller, 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, fragment);
        // The screen is added to the back stack so that it can be popped later.
        transaction.addToBackStack(null);
        transaction.commit();
        // Returning true tells the preference framework that the screen change has been handled.
        return true;
    }
}
