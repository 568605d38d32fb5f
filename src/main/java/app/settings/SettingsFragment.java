package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

public class SettingsFragment extends b.q.f {
    public File storageFile;
    public SharedPreferences prefs;

    @Override
    public void a(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Only request code 1 with a file_path extra is handled.
        if (resultCode == -1 && requestCode == 1 && intent.hasExtra("file_path")) {
                this.storageFile = new File(intent.getStringExtra("file_path"));
                this.storageFile.getPath();
                Context fragment = f();
                // package name plus "_preferences" is the file that default shared preferences
                // use. commit writes synchronously.
                this.prefs = fragment.getSharedPreferences(fragment.getPackageName() + "_preferences", 0);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("defaultStorage", this.storageFile.getAbsolutePath());
                editor.commit();
            }
    }
}
