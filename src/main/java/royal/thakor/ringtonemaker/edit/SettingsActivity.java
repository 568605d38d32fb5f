package royal.thakor.ringtonemaker.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import b.b.k.j;
import b.k.a.k;
import b.k.a.r;
import b.q.f;

import app.settings.SettingsFragment;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;

public class SettingsActivity extends j implements f.e {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        k fragmentManager = (k) l();
        if (fragmentManager == null) {
            // Throws NullPointerException.
            throw null;
        }
        r transaction = new b.k.a.a_2(fragmentManager);
        transaction.a(R.id.settings, new SettingsFragment());
        transaction.a();
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity and finishes this screen instead of the default back
        // step.
        startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
        finish();
        f.a();
    }

    @Override
    public boolean a(f caller, Preference pref) {
        Bundle bundle = pref.b();
        ClassLoader classLoader = getClassLoader();
        Fragment fragment = l().a().a(classLoader, pref.o_2);
        fragment.e(bundle);
        fragment.a(caller, 0);
        k fragmentManager = (k) l();
        if (fragmentManager == null) {
            throw null;
        }
        r transaction = new b.k.a.a_2(fragmentManager);
        transaction.a(R.id.settings, fragment);
        // Throws before h and j are set when flag i is false.
        if (!transaction.i) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.h = true;
        transaction.j = null;
        transaction.a();
        // Always returns true once the fragment is built and the transaction runs.
        return true;
    }
}
