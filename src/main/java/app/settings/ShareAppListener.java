/*
 * Share handler for the settings screen. It writes a bundled image as a PNG into a fixed folder on
 * external storage, then opens a share chooser with that image, a title and a recommendation text.
 * Any failure while writing the file or starting the chooser is logged and shown to the user as a
 * toast.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.preference.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import royal.thakor.ringtonemaker.R;

public class ShareAppListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ShareAppListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Resources resources = fragment.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.share_icon);
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File file = new File(externalStorageDirectory.getAbsolutePath() + "/android/data/com.example.ringtonemaker/example/");
        // If the folder cannot be created, opening the output stream below throws and the catch
        // shows the toast.
        file.mkdirs();
        File imageFile = new File(file, "RingtoneMaker.png");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // Each click overwrites the same RingtoneMaker.png. The stream is closed even when
            // writing fails.
            try (OutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                // For PNG, a lossless format, the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // A file URI points the receiving app at the saved image.
            Uri uri = Uri.fromFile(imageFile);
            intent.putExtra(Intent.EXTRA_TITLE, "Ringtone Maker");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "\n Let me recommend you Ringtone Maker app \n\n" + "https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker" + "\n\n");
            // createChooser asks the user to pick a target app each time, even if a default is
            // set.
            fragment.startActivity(Intent.createChooser(intent, "Share Ringtone Maker App"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), "Could not share Ringtone Maker App.", Toast.LENGTH_SHORT).show();
        }
        // Always reports the click as handled, even when the catch ran and told the user.
        return true;
    }
}
