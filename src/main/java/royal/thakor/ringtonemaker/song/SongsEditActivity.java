/*
 * Runs the edit screen for one sound file: onCreate shows a progress dialog and starts a decoding
 * thread, then onDecodeFinished sizes the slice bar to the sound's length, and the bar's two
 * handles give the range in ms that preview and save both use. Saving goes from the menu to
 * SaveDialog, whose reply reaches saveHandler, which picks a free path and starts SongSaveThread;
 * finishSave then records the file in the media provider. While reader is null, saving is refused
 * and the bar is left unset.
 */
package royal.thakor.ringtonemaker.song;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.media.reader.MediaReader;
import app.settings.MediaInfo;
import app.settings.SaveDialog;
import app.song.callbacks.SetDefaultRingtoneListener;
import app.song.callbacks.SongDecodeThread;
import app.song.callbacks.SongEditCancelListener;
import app.song.callbacks.SongEditNoOpListener;
import app.song.callbacks.SongEditProgressCallback;
import app.song.callbacks.SongSaveThread;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.VideoSliceSeekBar;
import royal.thakor.ringtonemaker.player.RoyalPlayer;

/**
 * Ringtone editor for the sound file whose path is the intent's data. SongDecodeThread reads it,
 * a range is chosen on the slice bar and previewed, and SaveDialog's answer starts SongSaveThread.
 */
public class SongsEditActivity extends AppCompatActivity {
    // Folder names under RingtoneMakers, by the type index SaveDialog sends: music, alarm,
    // notification, ringtone
    public static final String[] TYPE_FOLDERS = {"Music", "Alarm", "Notification", "Ringtone"};

    public File sourceFile;
    public MediaReader reader;
    public ProgressDialog progressDialog;
    public TextView errorText, nameText, lengthText, leftTimeText, rightTimeText;
    public ImageButton playButton, pauseButton;
    public VideoSliceSeekBar seekBar;
    public boolean keepDecoding;
    public Handler handler;
    /**
     * Every use checks it for null, so previews do nothing until a player has been set.
     */
    public MediaPlayer mediaPlayer;
    public long lastProgressTime;
    public String title;
    // Length of the whole sound, in ms
    public int duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_edit);
        setTitle(Html.fromHtml("<font color='#29E348'>Ringtone Editor</font>"));
        nameText = findViewById(R.id.videos_title);
        lengthText = findViewById(R.id.video_mark_total_duration);
        errorText = findViewById(R.id.error_text);
        leftTimeText = findViewById(R.id.tvleft);
        rightTimeText = findViewById(R.id.tvright);
        seekBar = findViewById(R.id.seek_bar);
        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.video_puase);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreview();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePreview();
            }
        });
        handler = new Handler();
        // The intent's data is used through its string form as a plain file path, not as a content
        // URI.
        sourceFile = new File(getIntent().getData().toString());
        title = new MediaInfo(this, sourceFile.getAbsolutePath()).title;
        nameText.setText(title);

        keepDecoding = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new SongEditCancelListener(this));
        progressDialog.show();
        new SongDecodeThread(this, new SongEditProgressCallback(this)).start();
    }

    /**
     * Runs on the UI thread once the file is read. A type that no reader takes leaves reader null.
     */
    public void onDecodeFinished() {
        progressDialog.dismiss();
        if (reader == null) {
            errorText.setText(R.string.read_error);
            return;
        }
        // The time at the index just past the last sample is where the sound ends, so this is its
        // full length in ms.
        duration = reader.getSampleTime(reader.getSampleCount());
        lengthText.setText(SongsListActivity.formatTime(duration, true));
        seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int leftProgress, int rightProgress) {
                leftTimeText.setText(SongsListActivity.formatTime(leftProgress, true));
                rightTimeText.setText(SongsListActivity.formatTime(rightProgress, true));
            }
        });
        // The maximum is set first because setRightProgress clamps to it; the left handle goes to
        // 0 before the right is set, so the right handle's lower bound is just the minimum gap.
        seekBar.setMaxValue(duration);
        seekBar.setLeftProgress(0);
        seekBar.setRightProgress(duration);
    }

    public Runnable previewEnd = new Runnable() {
        @Override
        public void run() {
            pausePreview();
        }
    };

    /**
     * Plays the chosen range from its start and pauses at its end.
     */
    public void playPreview() {
        if (mediaPlayer == null) {
            return;
        }
        // The bar's values are ms, the unit seekTo takes.
        mediaPlayer.seekTo(seekBar.getLeftProgress());
        mediaPlayer.start();
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        // Pauses after the range's length: handles at 2000 and 7000 ms stop playback 5000 ms after
        // it starts.
        handler.postDelayed(previewEnd, seekBar.getRightProgress() - seekBar.getLeftProgress());
    }

    public void pausePreview() {
        // Cancels a pending end so it cannot pause a later preview; the buttons are swapped back
        // even when nothing was playing.
        handler.removeCallbacks(previewEnd);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Until a reader has loaded the file, the save item does nothing.
                if (reader == null) {
                    return true;
                }
                pausePreview();
                // The message is bound to saveHandler, so when it is sent the chosen name and type
                // arrive there.
                Dialog dialog = new SaveDialog(this, getResources(), title, Message.obtain(saveHandler));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.save_dialog);
                dialog.show();
                return true;
            case R.id.action_reset:
                // Left first, so the left handle is not held back by the old right handle's
                // minimum gap.
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(duration);
                return true;
            case R.id.action_help:
                new AlertDialog.Builder(this, R.style.alertHelpMenu)
                        .setMessage(R.string.help_text)
                        .setPositiveButton(R.string.alert_ok_button, null)
                        .show();
                return true;
            default:
                return false;
        }
    }

    // Receives SaveDialog's name (obj) and type index (arg1)
    public Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            CharSequence name = (CharSequence) message.obj;
            String path = makeRingtonePath(name, message.arg1);
            // Takes the place of the loading dialog in progressDialog.
            progressDialog = ProgressDialog.show(SongsEditActivity.this, name, getString(R.string.progress_saving), true);
            // The range is read now, so moving the handles during the save does not change what is
            // written.
            new SongSaveThread(SongsEditActivity.this, path, seekBar.getLeftProgress(), seekBar.getRightProgress(),
                    name, message.arg1).start();
        }
    };

    /**
     * The folder is the one the settings chose ("defaultStorage"), else RingtoneMakers/<type> on
     * external storage; the name is the first one not yet taken there, with the source's extension.
     */
    public String makeRingtonePath(CharSequence name, int type) {
        // getPackageName() + "_preferences" is the file the default SharedPreferences use, so a
        // folder stored from a settings screen is found here; the type index picks the folder only
        // when none is stored.
        String folder = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("defaultStorage",
                Environment.getExternalStorageDirectory().getPath() + "/RingtoneMakers/" + TYPE_FOLDERS[type]);
        new File(folder).mkdirs();
        String sourceName = sourceFile.getName();
        // Keeps the dot, so "song.mp3" gives ".mp3"; the source name must contain a dot.
        String extension = sourceName.substring(sourceName.lastIndexOf('.'));
        File file = new File(folder, name + extension);
        // Numbers are tried from 1 until a name is free: with Tone.mp3 and Tone1.mp3 taken, the
        // result is Tone2.mp3.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "" + i + extension);
        }
        return file.getPath();
    }

    /**
     * Shown for a failed write; safe to call from the saving thread.
     */
    public void showError(Exception e, final CharSequence message) {
        // Dialogs must be shown on the UI thread, so the work is posted there when this is called
        // from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SongsEditActivity.this)
                        .setTitle(R.string.alert_failure_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.alert_ok_button, null)
                        .show();
            }
        });
    }

    /**
     * Puts the saved file's row into the media provider. A notification asks to become the default
     * notification; every other type opens RoyalPlayer on the new file and closes the editor.
     */
    public static void finishSave(SongsEditActivity activity, CharSequence title, String path, File file, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        // Read from the file on disk, so the write must be finished before this runs.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The source reader's type, since the file keeps the source's format and extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, activity.reader.getMimeType());
        values.put(MediaStore.Audio.Media.ARTIST, activity.getString(R.string.artist_name));
        // The range's length in ms: handles at 2000 and 7000 record 5000.
        values.put(MediaStore.Audio.Media.DURATION, activity.seekBar.getRightProgress() - activity.seekBar.getLeftProgress());
        // Every saved file is marked as music; the type index, which follows TYPE_FOLDERS, adds at
        // most one of alarm, notification or ringtone, and type 0 adds none.
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == 1);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 2);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 3);
        Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // For a notification the editor stays open, and the dialog's two listeners decide what
        // follows.
        if (type == 2) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ringtone_app_name)
                    .setMessage(R.string.default_notification_question)
                    .setPositiveButton(R.string.alert_ok_button, new SetDefaultRingtoneListener(activity, uri))
                    .setNegativeButton(R.string.alert_no_button, new SongEditNoOpListener(activity))
                    .show();
            return;
        }
        // Other types open the new file in RoyalPlayer by its path and close the editor.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
        intent.setClass(activity, RoyalPlayer.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // A pending end of preview must not run once the activity is gone, and the player's
        // resources are freed here.
        handler.removeCallbacks(previewEnd);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
