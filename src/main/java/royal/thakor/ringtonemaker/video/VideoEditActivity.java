/*
 * Lets the user mark a slice of a video with a two-handle seek bar, preview it, and have
 * VideoTrimmingService write that slice as an .m4a (userChoice 1) or .mp4 (userChoice 2). onCreate
 * reads the video path and userChoice from the intent and wires the VideoView listeners. Once the
 * video is prepared, PreparedListener sizes the seek bar, and SliceListener copies each handle
 * move into trimInfo, startMillis and durationMillis. Playback starts at the left handle, and
 * SeekPositionHandler polls about every 50 ms to stop it at the right handle. Saving shows a name
 * dialog whose reply picks a free file and starts the service with a Messenger; MediaScanHandler
 * takes the service's reply and moves to the next screen.
 */
package royal.thakor.ringtonemaker.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.google.android.gms.ads.AdView;

import app.settings.SaveDialog;
import app.settings.TimeRange;
import app.settings.VideoSaveDialog;
import app.video.player.FinishClickListener;

import java.io.File;
import java.io.RandomAccessFile;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.edit.VideoSliceSeekBar;
import royal.thakor.ringtonemaker.edit.VideoTrimmingService;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.player.RoyalPlayer;
import royal.thakor.ringtonemaker.ringtone.MyVideoLists;

public class VideoEditActivity extends AppCompatActivity {

    /**
     * Full path of the source video, taken from the "videofilename" extra; the title shown on
     * screen is cut from it.
     */
    public String videoPath;
    /**
     * label holds the input path passed to the service; start and end are handle positions in
     * milliseconds, and save only proceeds when end is greater than start.
     */
    public TimeRange trimInfo;
    public VideoView videoView;
    public TextView leftTimeText;
    public TextView rightTimeText;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public Button startMarkerButton;
    public Button stopMarkerButton;
    public TextView titleText;
    public TextView totalDurationText;
    public EditText startText;
    public EditText endText;

    public LinearLayout adContainer;
    public AdView adView;
    public InterstitialAd interstitialAd;

    /**
     * Drives the playhead polling loop started by togglePlayback.
     */
    public SeekPositionHandler positionHandler;
    public VideoSliceSeekBar seekBar;
    /**
     * Playhead position in milliseconds, read when a marker button is pressed or playback is
     * paused.
     */
    public double lastPosition = 0;
    /**
     * 1 saves audio through SaveDialog and opens RoyalPlayer afterwards; 2 saves video through
     * VideoSaveDialog and opens MyVideoLists. With any other value, trimAndSave shows no dialog.
     */
    public int userChoice;
    /**
     * Slice start and length in milliseconds, kept in step by SliceListener and sent to the
     * service as whole seconds.
     */
    public int startMillis;
    public int durationMillis;
    public ProgressDialog progressDialog;
    /**
     * Wrapped in a Messenger inside the service intent so the trimming service can reply to this
     * activity.
     */
    public Handler trimHandler = new MediaScanHandler();
    public String outputExtension;
    public String outputName;
    /**
     * Becomes true once a save dialog is about to open, and then changes what the back button
     * does.
     */
    public boolean saving = false;
    /**
     * Chosen by prepareOutputFile; the service intent and MediaScanHandler both read it.
     */
    public File outputFile;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(Html.fromHtml("<font color='#29E348'>Video Editing</font>"));

        this.setContentView(R.layout.activity_video_edit);

        videoView = (VideoView) this.findViewById(R.id.videostream);
        playButton = (ImageButton) this.findViewById(R.id.play);
        pauseButton = (ImageButton) this.findViewById(R.id.video_puase);
        startMarkerButton = (Button) this.findViewById(R.id.btn_start_marker);
        stopMarkerButton = (Button) this.findViewById(R.id.btn_stop_marker);
        leftTimeText = (TextView) this.findViewById(R.id.tvleft);
        rightTimeText = (TextView) this.findViewById(R.id.tvright);
        titleText = (TextView) this.findViewById(R.id.videos_title);
        totalDurationText = (TextView) this.findViewById(R.id.video_mark_total_duration);
        startText = (EditText) this.findViewById(R.id.starttext);
        endText = (EditText) this.findViewById(R.id.endtext);
        seekBar = (VideoSliceSeekBar) this.findViewById(R.id.seek_bar);

        trimInfo = new TimeRange();
        positionHandler = new SeekPositionHandler();

        // A retained TimeRange from a configuration change replaces the fresh one; otherwise the
        // intent extras supply userChoice and the path.
        Object lastInstance = getLastNonConfigurationInstance();
        if (lastInstance != null) {
            trimInfo = (TimeRange) lastInstance;
        } else {
            Bundle extras = getIntent().getExtras();
            userChoice = extras.getInt("userChoice");

            trimInfo.label = extras.getString("videofilename");
            videoPath = extras.getString("videofilename");
        }
        // Cuts the title from the path, e.g. "/sdcard/a/clip.mp4" gives "clip.mp4" and then
        // "clip".
        int slashIndex = videoPath.lastIndexOf("/");
        String fileName = videoPath.substring(slashIndex + 1);
        int dotIndex = fileName.lastIndexOf(".");
        String videoTitle = fileName.substring(0, dotIndex);

        titleText.setText(videoTitle);

        videoView.setVideoPath(videoPath);

        try {
            // Asks for a frame 200 ms in before playback; any exception thrown here is ignored.
            videoView.seekTo(200);
        } catch (Exception e) {

        }

        videoView.setOnErrorListener(
                new ErrorListener());
        videoView.setOnCompletionListener(
                new CompletionListener());
        videoView.setOnTouchListener(
                new TouchListener());
        videoView.setOnPreparedListener(
                new PreparedListener());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback(VideoEditActivity.this);
            }
        });
        pauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pausePlayback();
                    }
                });
        startMarkerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start marker moves the left handle to the current playhead.
                        lastPosition = videoView.getCurrentPosition();
                        seekBar.setLeftProgress((int) lastPosition);
                    }
                });
        stopMarkerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop marker moves the right handle to the playhead and shows the
                        // play button again.
                        lastPosition = videoView.getCurrentPosition();
                        seekBar.setRightProgress((int) lastPosition);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.add_interstitial_id));

        // A request is sent only when no interstitial is loaded yet.
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();     // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
        }

        adContainer = (LinearLayout) findViewById(R.id.video_edit_bottom_admob);
        adView = (AdView) findViewById(R.id.video_edit_bottom_adView);
        // The banner container is made visible only after a banner has loaded.
        adView.setAdListener(new AdListener() {  // Banner Ads Listener
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stops the music player service each time the screen starts, so its audio does not play
        // over the video.
        stopService(new Intent(VideoEditActivity.this, MusicPlayerServices.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                trimAndSave();
                break;

            case R.id.action_reset:
                // Reset puts the handles at 0 and the full duration, then moves the playhead back
                // to 0.
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(videoView.getDuration());
                videoView.seekTo(seekBar.getLeftProgress());
                break;

            case R.id.action_help:
                new AlertDialog.Builder(this, R.style.alertHelpMenu)
                        .setMessage(R.string.help_text)
                        .setPositiveButton(R.string.alert_ok_button, null)
                        .setCancelable(false).show();
                break;

            default:
                // Returning false leaves unknown menu items to other handlers.
                return false;
        }
        return true;
    }

    /**
     * Pauses playback, then, when the slice has positive length and userChoice is 1 or 2, shows
     * the matching save dialog. The file name the user chooses arrives in outputHandler, which
     * starts the trim.
     */
    public final void trimAndSave() {
        boolean edited = false;

        // Stop playing
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

        // Equal handles, e.g. both at 5000 ms, give end == start, so nothing is saved and no
        // dialog appears.
        if (trimInfo.end > trimInfo.start) {
            edited = true;
        }

        if (edited) {
            final String inputFileName = trimInfo.label;

            // Start output handler
            Handler outputHandler = new Handler() {
                @Override
                public void handleMessage(Message response) {
                    CharSequence name = (CharSequence) response.obj;
                    try {
                        outputName = name.toString();
                        prepareOutputFile(name);

                        progressDialog = ProgressDialog.show(VideoEditActivity.this, outputName,
                                "Start video trimming...", true);
                        Intent receiverIntent = new Intent(VideoEditActivity.this, VideoTrimmingService.class);
                        receiverIntent.putExtra("inputFileName", inputFileName);
                        receiverIntent.putExtra("outputFileName", outputFile.getAbsolutePath());
                        // Milliseconds are truncated to whole seconds, e.g. startMillis 12750
                        // sends 12 and durationMillis 4999 sends 4.
                        receiverIntent.putExtra("start", startMillis / 1000);
                        receiverIntent.putExtra("duration", durationMillis / 1000);
                        receiverIntent.putExtra("userChoice", userChoice);
                        // The service answers through this Messenger, and the reply is handled by
                        // MediaScanHandler.
                        receiverIntent.putExtra("messenger", new Messenger(trimHandler));
                        startService(receiverIntent);
                    } catch (Exception e) {
                        // No trim runs, so the progress dialog goes; a taken name has shown its
                        // alert.
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            // Set before the dialog opens, so a later back press leaves straight for the list even
            // if the dialog was dismissed.
            saving = true;
            Dialog dialog = null;
            if (userChoice == 1) {
                // The save dialog is given a Message whose target is outputHandler.
                Message message = Message.obtain(outputHandler);
                dialog = new SaveDialog(VideoEditActivity.this, getResources(), "", message);
            } else if (userChoice == 2) {
                Message message = Message.obtain(outputHandler);
                dialog = new VideoSaveDialog(VideoEditActivity.this, "", message);
            } else {
                return;
            }
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.save_dialog);
            dialog.show();
        }
    }

    /**
     * Chooses a file in RingtoneMakers/Ringtone on external storage that does not exist yet, with
     * an extension set by userChoice. On success it sets outputFile; otherwise it shows a failure
     * alert and leaves outputFile as it was.
     */
    public void prepareOutputFile(CharSequence output) {
        if (userChoice == 1) {
            outputExtension = ".m4a";
        } else if (userChoice == 2) {
            outputExtension = ".mp4";
        }
        String outputPath = outputExtension;
        String outputname = "";
        // The folder is created when missing; the result of mkdirs is not checked.
        final File sdMiniTones = new File(Environment.getExternalStorageDirectory().getPath() + "/RingtoneMakers/Ringtone");
        if (!sdMiniTones.exists()) {
            sdMiniTones.mkdirs();

        }

        // Copies the CharSequence into a String, one char at a time.
        for (int i = 0; i < output.length(); i++) {
            outputname += output.charAt(i);
        }
        String outputname1 = null;
        boolean succeed = false;

        // Pick the first file name that does not exist yet
        for (int i = 0; i < 100; i++) {
            String testName = sdMiniTones.getPath() + "/" + outputname;
            if (i > 0)
                testName += i;
            testName += outputPath;
            outputname1 = testName;
            try {
                RandomAccessFile f = new RandomAccessFile(new File(testName), "r");
                f.close();
            } catch (Exception ex) {
                succeed = true;
                break;
            }
        }
        // When all 100 names are taken, the result is set to RESULT_CANCELED, and OK on the alert
        // goes to FinishClickListener.
        if (!succeed) {
            CharSequence message = getResources().getText(R.string.no_unique_filename);
            CharSequence title = getResources().getText(R.string.alert_failure_title);
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);

            new AlertDialog.Builder(VideoEditActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_ok_button, new FinishClickListener(this))
                    .setCancelable(false)
                    .show();
            return;
        }

        outputFile = new File(outputname1);
    }

    /**
     * Builds h:m:ss from milliseconds. For example, 3725000 gives "01:02:05" when leadingZeros is
     * true and "1:2:05" when it is false. Seconds are always padded to two digits. Hours do not
     * wrap at 24.
     */
    public static String formatTime(int millis, boolean leadingZeros) {
        String durationFormat = "";
        int hours = millis / (1000 * 60 * 60);
        // minutes is the total minute count; seconds come from what is left, and minutes is
        // reduced with % 60 below. E.g. 59999 ms gives 0 h, 0 min, 59 s, shown as "00:00:59".
        int minutes = millis / (1000 * 60);
        int seconds = (millis - (minutes * 60 * 1000)) / 1000;

        durationFormat += (leadingZeros && hours < 10) ? "0" : "";
        durationFormat += "" + hours + ":";
        durationFormat += (leadingZeros && minutes % 60 < 10) ? "0" : "";
        durationFormat += "" + minutes % 60 + ":";
        durationFormat += (seconds < 10) ? "0" + seconds : seconds;

        return durationFormat;
    }

    @Override
    public void onBackPressed() {
        // Before any save, back asks first: YES runs the save flow and NO returns to
        // VideoListActivity. After a save has begun, back returns to the list at once.
        if (!saving) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoEditActivity.this);

            alertDialog.setTitle(getResources().getString(R.string.ringtone_app_name));
            alertDialog.setMessage(getResources().getString(R.string.close_dialog_msg));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveFromDialog(VideoEditActivity.this);
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(VideoEditActivity.this, VideoListActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            // With no cancel listener, cancelling the question just closes it and the activity
            // stays open.
            alertDialog.setOnCancelListener(null);
            alertDialog.show();


        } else if (saving) {
            Intent i = new Intent(VideoEditActivity.this, VideoListActivity.class);
            startActivity(i);
            finish();
        }
    }

    public static void saveFromDialog(VideoEditActivity activity) {
        activity.trimAndSave();
    }

    /**
     * Any touch on the video pauses it; returning false lets the view still get the touch.
     */
    public class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            // Not consuming the event keeps the VideoView's own touch handling.
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Duration is only known after prepare, so the bar's range and handles are set here,
            // spanning the whole video.
            seekBar.setSeekBarChangeListener(new SliceListener());
            seekBar.setMaxValue(mp.getDuration());
            seekBar.setLeftProgress(0);
            seekBar.setRightProgress(mp.getDuration());
            // A minimum gap of 0 lets the handles meet, and trimAndSave then treats the slice as
            // empty.
            seekBar.setProgressMinDiff(0);
        }

        /**
         * Every move of a handle sets the slice that save hands to the service, and its times.
         */
        public class SliceListener implements VideoSliceSeekBar.SeekBarChangeListener {
            @Override
            public void onSeekBarValueChanged(int leftProgress, int rightProgress) {
                // E.g. handles at 3000 and 8000 give startMillis 3000, durationMillis 5000 and
                // labels "00:00:03" and "00:00:08".
                trimInfo.start = leftProgress;
                trimInfo.end = rightProgress;
                startMillis = leftProgress;
                durationMillis = rightProgress - leftProgress;
                leftTimeText.setText(formatTime(leftProgress, true));
                rightTimeText.setText(formatTime(rightProgress, true));
            }
        }

    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // At the end of the video the buttons go back to their paused state.
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false leaves the error unhandled by this listener, so the platform's
            // default handling applies.
            return false;
        }
    }

    public AudioManager.OnAudioFocusChangeListener audioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only transient or permanent loss pauses the video; ducking and regaining focus
            // change nothing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Pauses only when playing, and then moves the left handle to the pause point, so the next
     * play resumes there; e.g. pausing at 8400 ms sets the left handle to 8400. onStop and
     * onDestroy also call it.
     */
    public synchronized void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            lastPosition = videoView.getCurrentPosition();
            seekBar.setLeftProgress((int) lastPosition);
        }

    }

    /**
     * Locks the orientation and requests music audio focus; if focus is refused, nothing else
     * happens. When playing it pauses and hides the playhead. Otherwise it seeks to the left
     * handle, starts playback, draws the playhead there and starts the position poll.
     */
    public static void togglePlayback(VideoEditActivity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(activity.audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            if (activity.videoView.isPlaying()) {
                activity.videoView.pause();
                activity.playButton.setVisibility(View.VISIBLE);
                activity.pauseButton.setVisibility(View.GONE);
                // Handle dragging is allowed again once playback pauses.
                activity.seekBar.setSliceBlocked(false);
                VideoSliceSeekBar bar = activity.seekBar;
                bar.showTime = false;
                bar.invalidate();

            } else {
                activity.playButton.setVisibility(View.GONE);
                activity.pauseButton.setVisibility(View.VISIBLE);
                activity.videoView.seekTo(activity.seekBar.getLeftProgress());
                activity.videoView.start();
                // Show the playhead at the start of the slice
                VideoSliceSeekBar bar = activity.seekBar;
                int leftProgress = bar.getLeftProgress();
                bar.showTime = true;
                bar.playPosition = bar.progressToPosition(leftProgress);
                bar.invalidate();
                // The scheduled flag keeps a second press from starting a second polling chain.
                if (!activity.positionHandler.scheduled) {
                    activity.positionHandler.scheduled = true;
                    activity.positionHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_reset).setVisible(true);
        menu.findItem(R.id.action_help).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        pausePlayback();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        pausePlayback();
        super.onStop();
    }

    /**
     * Together with TimeTicker it forms a loop. handleMessage draws the playhead and, while the
     * video plays before the right handle, posts TimeTicker 50 ms later. TimeTicker updates the
     * time label and sends the next message. scheduled is true while a message is pending.
     */
    public class SeekPositionHandler extends Handler {

        public boolean scheduled = false;
        public Runnable timeUpdater = new TimeTicker();

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so TimeTicker may send the next message.
            scheduled = false;

            int pos = videoView.getCurrentPosition();

            seekBar.showTime = true;
            seekBar.playPosition = seekBar.progressToPosition(pos);
            seekBar.invalidate();

            // E.g. with the right handle at 10000 ms, a position of 9980 keeps polling, while
            // 10020 pauses the video and ends the loop.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(timeUpdater, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
                // Unblocks the slice handles, hides the playhead and redraws.
                seekBar.setSliceBlocked(false);
                seekBar.showTime = false;
                seekBar.invalidate();
            }
        }

        public class TimeTicker implements Runnable {
            @Override
            public void run() {
                // While playing, the left label shows the playhead time instead of the left
                // handle's time.
                leftTimeText.setText(formatTime(videoView.getCurrentPosition(), true));
                if (!scheduled) {
                    scheduled = true;
                    sendEmptyMessage(0);
                }
            }
        }
    }

    // Receives the trimming service's reply through the messenger
    public class MediaScanHandler extends Handler {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(final Message msg) {

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(outputFile.getAbsoluteFile()));
            sendBroadcast(intent);
            stopService(new Intent(VideoEditActivity.this, VideoTrimmingService.class));
            progressDialog.dismiss();
            Intent nextScreen = null;
            if (userChoice == 1) {

                nextScreen = new Intent(Intent.ACTION_EDIT, Uri.parse(outputFile.getAbsolutePath()));
                nextScreen.setClass(VideoEditActivity.this, RoyalPlayer.class);
                startActivity(nextScreen);
                finish();
            } else if (userChoice == 2) {
                nextScreen = new Intent();
                nextScreen.setClass(VideoEditActivity.this, MyVideoLists.class);
                startActivity(nextScreen);
                finish();
            }
        }
    }

}
