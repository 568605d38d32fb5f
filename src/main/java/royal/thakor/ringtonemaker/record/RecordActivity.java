/*
 * Records microphone audio to an m4a file, shows the elapsed time while recording and then opens
 * the song editor on that file. onCreate asks for RECORD_AUDIO and wires the two buttons. Start
 * builds and starts a MediaRecorder and schedules timerRunnable every 100 ms; that runnable
 * updates the timer text and samples amplitude. Stop releases the recorder, cancels the runnable
 * and launches SongsEditActivity. The buttons, onStop and the runnable share the recorder,
 * startTime, handler and recordFile fields, and a null recorder means nothing is recording.
 */
package royal.thakor.ringtonemaker.record;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.song.SongsEditActivity;

public class RecordActivity extends AppCompatActivity {
    public AdView adView;
    public LinearLayout adContainer;
    public AnimationDrawable recordAnimation;
    public ImageView recordImage;
    public Button startButton, stopButton;

    // Ring buffer of the recorder's peak amplitudes, sampled on every timer tick
    public int[] amplitudes = new int[100];
    /**
     * Next slot to write; after slot 99 it wraps back to 0, so the array always holds the latest
     * 100 samples.
     */
    public int amplitudeIndex = 0;
    public Handler handler = new Handler();
    /**
     * elapsedRealtime value when recording began, and the base of the timer display; it is reset
     * to 0 after a normal stop.
     */
    public long startTime = 0;
    /**
     * Non-null only between a successful prepare and the release done by stop or onStop.
     */
    public MediaRecorder recorder = null;

    public File recordFile;
    public TextView timerText;

    /**
     * Set only in onRequestPermissionsResult; if it ends up false, the activity finishes.
     */
    public boolean permissionGranted = false;
    public String permissions[] = {Manifest.permission.RECORD_AUDIO};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_record);
        setTitle(Html.fromHtml("<font color='#29E348'>" + "Record Your Voice" + "</font>"));

        // Request code 200 must match the case checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                permissions,
                200
        );

        timerText = findViewById(R.id.timer);

        recordImage = findViewById(R.id.audio_record);
        recordImage.setBackgroundResource(R.drawable.recordbuttonanim);
        // The cast needs recordbuttonanim to inflate to an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        recordAnimation = (AnimationDrawable) recordImage.getBackground();

        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayerService(RecordActivity.this);
                recordAnimation.start();
                stopButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                // Locking the current orientation stops a rotation from recreating the activity
                // mid-recording, which would lose the recorder field.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                recordAnimation.start();
                stopButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);

                // MediaRecorder needs this order: source, then output format, then output file and
                // encoder, then prepare and start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + "Ringtone Maker" + "/record" + "/record.m4a");
                // Creates the record folder when it is missing; the result is ignored because the
                // folder may already exist.
                recordFile.getParentFile().mkdirs();
                recorder.setOutputFile(recordFile.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                try {
                    recorder.prepare();
                } catch (IOException e) {
                    // The output file can't be opened: nothing records, the screen goes back to
                    // Start and says why.
                    recorder.release();
                    recorder = null;
                    recordAnimation.stop();
                    stopButton.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    Toast.makeText(RecordActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                recorder.start();
                startTime = SystemClock.elapsedRealtime();
                // The first timer tick comes 100 ms after start, and each tick then schedules the
                // next one.
                handler.postDelayed(timerRunnable, 100);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                stopButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                recordAnimation.stop();

                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any sound came: the file is no recording, so it goes and the
                    // screen stays, back on Start.
                    recorder.release();
                    recorder = null;
                    handler.removeCallbacks(timerRunnable);
                    recordFile.delete();
                    return;
                }
                recorder.release();
                recorder = null;
                startTime = 0;

                handler.removeCallbacks(timerRunnable);
                // Parsing a plain path gives a Uri with no scheme, so the editor receives only the
                // file path as the intent data.
                Uri uri = Uri.parse(recordFile.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.setClass(RecordActivity.this, SongsEditActivity.class);
                startActivity(intent);
                // Finishing here means leaving the editor does not return to this recorder screen.
                RecordActivity.this.finish();

            }
        });

        adContainer = findViewById(R.id.record_bottom_list_admob);
        adView = findViewById(R.id.record_list_bottom_adview);
        // The ad container becomes visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: 75,430 ms elapsed gives minutes 1, seconds 75 % 60 = 15, and tenths 754 %
            // 10 = 4, so the display reads "1:15.4".
            long millis = SystemClock.elapsedRealtime() - startTime;
            // startTime is only ever set to 0 or a clock reading, so this branch guards against a
            // negative base rather than a normal state.
            if (startTime < 0)
                millis = 0;
            int minutes = (int) (millis / 60000);
            int seconds = (int) (millis / 1000) % 60;
            int milliseconds = (int) (millis / 100) % 10;


            // Seconds are zero-padded to two digits; minutes are not padded, and the last digit
            // shows tenths of a second.
            timerText.setText("" + minutes + ":"
                    + (seconds < 10 ? "0" + seconds : seconds) + "."
                    + milliseconds);
            if (recorder != null) {
                // getMaxAmplitude reports the peak since its previous call, so each slot holds the
                // loudest point of roughly one 100 ms tick.
                amplitudes[amplitudeIndex] = recorder.getMaxAmplitude();
                amplitudeIndex = (amplitudeIndex >= amplitudes.length - 1 ? 0 : amplitudeIndex + 1);

            }

            // The runnable reschedules itself forever; only handler.removeCallbacks in stop or
            // onStop ends the loop.
            RecordActivity.this.handler.postDelayed(this, 100);
        }
    };


    public static void stopPlayerService(RecordActivity activity) {
        // Stops any playback service so its audio is not picked up by the microphone.
        activity.stopService(new Intent(activity, MusicPlayerServices.class));
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity instead of returning to whatever screen launched this
        // one.
        startActivity(new Intent(RecordActivity.this, HomeActivity.class));
        this.finish();
    }


    @Override
    public void onDestroy() {
        timerText.clearAnimation();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Permission counts as granted only if the first result is PERMISSION_GRANTED; an
                // empty result array counts as denied.
                permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // This check runs for every request code, so a callback with any code other than 200 also
        // closes the screen while the flag is still false.
        if (!permissionGranted) finish();


    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the microphone whenever the activity leaves the screen. That ends
        // the recording, so its timer stops too and the screen offers Start again.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            handler.removeCallbacks(timerRunnable);
            recordAnimation.stop();
            stopButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }
}
