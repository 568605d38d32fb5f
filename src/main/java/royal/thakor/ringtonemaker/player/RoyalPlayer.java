/*
 * Plays one audio file, named by the launching intent's data, and offers ringtone actions for it.
 * The MediaPlayer, the playbackStarted flag and a Handler-posted progress Runnable together hold
 * the playback state. Play builds a fresh player when the flag is false and resumes the existing
 * one when it is true. Pause keeps the flag, while stopPlayback and resetPlayback clear it and
 * cancel progress updates. Setting the default ringtone, assigning it to a contact and sharing the
 * audio all resolve a MediaStore Uri through getRingtoneUri, which finds or inserts the file's
 * row; setting the default waits for a loaded interstitial ad to close first.
 */
package royal.thakor.ringtonemaker.player;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.google.android.gms.ads.AdListener;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import app.player.callbacks.RoyalPlayerCompletionListener;
import app.settings.MediaInfo;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

public class RoyalPlayer  extends AppCompatActivity {
	// Progress update interval, in ms
	public int progressScale = 10;
	/**
	 * Can be null, because MediaPlayer.create gives null for a file it can't open; every use below
	 * checks for that first.
	 */
	public MediaPlayer mediaPlayer;
	public Animation marqueeAnimation;
	public TextView songNameText,totalTimeText,runningTimeText;
	public ImageButton playButton,pauseButton, stopButton;
	public Button makeDefaultButton,chooseContactButton,
			rateAppButton,backAppButton,shareRingtoneButton;
	public InterstitialAd interstitialAd;
	public String filePath;
	public Button shareAppButton;
	
	/**
	 * Runs progressUpdater on the main thread; stopPlayback and resetPlayback cancel pending runs
	 * with removeCallbacks on the progressUpdater field.
	 */
	public Handler handler;
	public Runnable progressUpdater;
	/**
	 * True from the moment Play creates a player until a stop or reset clears it, so Play can tell
	 * a paused player (resume) from a stopped one (rebuild).
	 */
	public boolean playbackStarted;
	public SeekBar seekBar;
	public AdView adView;
	public LinearLayout bottomAdContainer;	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_royal_player);
		
		// The title text is coloured through HTML markup.
		this.setTitle(Html.fromHtml("<font color='#29E348'>Ringtone Player</font>"));

		playButton = (ImageButton) findViewById(R.id.btn_media_play);
		playButton.setOnClickListener(playClickListener);

		pauseButton = (ImageButton) findViewById(R.id.btn_media_push);
		pauseButton.setOnClickListener(pauseClickListener);

		stopButton = (ImageButton) findViewById(R.id.btn_media_stop);
		stopButton.setOnClickListener(stopClickListener);
		
		backAppButton = (Button) findViewById(R.id.btn_back_app);
		backAppButton.setOnClickListener(backListener);

		makeDefaultButton = (Button) findViewById(R.id.btn_make_default);
		makeDefaultButton.setOnClickListener(makeDefaultListener);

		chooseContactButton = (Button) findViewById(R.id.btn_choose_contact);
		chooseContactButton.setOnClickListener(chooseContactListener);

		shareRingtoneButton = (Button) findViewById(R.id.btn_share_ringtone);
		shareRingtoneButton.setOnClickListener(shareAudioListener);
		
		shareAppButton = (Button) findViewById(R.id.btn_share_app);
		shareAppButton.setOnClickListener(shareAppListener);

		rateAppButton = (Button) findViewById(R.id.btn_rate_app);
		rateAppButton.setOnClickListener(rateAppListener);
		
		marqueeAnimation = AnimationUtils.loadAnimation(RoyalPlayer.this, R.anim.marquee);
		songNameText = (TextView) findViewById(R.id.songname_txt);
		songNameText.startAnimation(marqueeAnimation);
		totalTimeText = (TextView) findViewById(R.id.total_time_text);
		runningTimeText = (TextView) findViewById(R.id.running_time_text);
		seekBar = (SeekBar) findViewById(R.id.ruuning_seekbar);
		// Taps on the bar are turned off; seeking happens through the change listener set at the
		// end of onCreate.
		seekBar.setClickable(false);
		
		//player_bottom_list_admob For player Bottom Sow
		bottomAdContainer = (LinearLayout) findViewById(R.id.player_bottom_list_admob);

		adView = ( AdView ) findViewById(R.id.royalPlayeradView);
		
		filePath = getIntent().getData().toString()
				.replaceFirst("file://", "").replaceAll("%100", " ");
		playbackStarted = false;
		handler = new Handler();
	
		// Only the title of the parsed media info is used, for the marquee label.
		MediaInfo currentSong = new MediaInfo(RoyalPlayer.this, filePath);
		String aSongName = currentSong.title;
		songNameText.setText(aSongName);
		
		try{
			mediaPlayer = new MediaPlayer();
			// create returns a player that is already prepared, or null, so mediaPlayer may be
			// null from here on.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Started before any Play press so the labels and seek bar maximum show the track length
		// at once; with no player the runnable only reposts itself.
		startProgressUpdates();

		// The banner container is made visible only once an ad has actually loaded.
		adView.setAdListener(new AdListener()
		{
		    @Override
		    public void onAdLoaded()
		    {
		    	bottomAdContainer.setVisibility(View.VISIBLE);
		    }
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		
			//Interstitial Ad Settings
			interstitialAd = new InterstitialAd(this);
			// Add the ad unit ID
			interstitialAd.setAdUnitId(getString(R.string.add_interstitial_id));
			// Start loading the ad in the background.
			if (!interstitialAd.isLoaded()) {
					AdRequest interstitialRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(interstitialRequest);
			}
			
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    public void onStopTrackingTouch(SeekBar seekBar) {}

		    public void onStartTrackingTouch(SeekBar seekBar) {}

		    // Only drags by the user seek. The progress updater's own setProgress calls arrive
		    // with fromUser false, so they don't seek back into the track.
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	if (mediaPlayer != null && fromUser) {
		              mediaPlayer.seekTo(progress * progressScale);
		            }
		    }
		});
		
	}
	
	/**
	 * Returns h:mm:ss. For 3725000 ms, minutes is 62, seconds is (3725000 - 3720000) / 1000 = 5
	 * and hours is 1, giving "01:02:05" with showZeroHrs and "1:2:05" without it. Hours are padded
	 * only below 10.
	 */
	public static String formatTime(int milliseconds, boolean showZeroHrs) {
		int minutes = milliseconds / 60000;
		int seconds = (milliseconds - minutes * 60 * 1000) / 1000;
		int hours = milliseconds / (60 * 60 * 1000);

		String durationString = showZeroHrs && hours < 10 ? "0" : "";

		durationString += hours + ":";
		durationString += showZeroHrs && minutes % 60 < 10 ? "0" : "";
		durationString += minutes % 60 + ":";
		durationString += seconds < 10 ? "0" : "";
		durationString += seconds;

		return durationString;
	}
	
	@Override
	public void onBackPressed() {

	// Playback is stopped before leaving, so no audio carries over into the list screen.
	if(mediaPlayer != null && mediaPlayer.isPlaying()){
			stopPlayback();
		}

		// Show the ad if it's ready, then go back to the ringtone list.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();

			// The ad listener is attached after show, and the list is opened and this activity
			// finished only when the ad is closed.
			interstitialAd.setAdListener(new AdListener()
			{
				@Override	public void onAdClosed() {
					Intent intent = new Intent(RoyalPlayer.this, MyRingtoneLists.class);
					startActivity(intent);
					finish();
				}
			});
		} else
		{
		// With no loaded ad, the list opens directly; finish ends this activity in place of the
		// default back handling.
		Intent intent = new Intent(RoyalPlayer.this, MyRingtoneLists.class);
		startActivity(intent);
		finish();
		}
	}
	
	@Override
	public void onDestroy(){
		// Stops the progress updates even when paused or never played, and lets the player go.
		stopPlayback();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// The transport buttons are hidden while the activity is being torn down.
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// A paused player is not playing, so it is left alone and playbackStarted stays true; Play
		// after returning resumes from the paused spot.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			stopPlayback();
		}
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		super.onStop();
	}
	
	
	/**
	 * Returns to the ringtone list without an ad. Playback is stopped by onStop and onDestroy as
	 * the activity finishes.
	 */
	public Button.OnClickListener backListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		Intent intent = new Intent(RoyalPlayer.this, MyRingtoneLists.class);
		startActivity(intent);
		finish();
		}
	};
	
	public Button.OnClickListener playClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// playbackStarted true means the player was paused and can simply resume. False means
			// it was stopped or never started and needs a new player, as does a missing player.
			if (playbackStarted && mediaPlayer != null) {
				mediaPlayer.start();
				playButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.VISIBLE);

			} else {
				playbackStarted = true;
				// A playing player is reset before the release below.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
				}
				AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
				// Focus is requested for the music stream with audioFocusListener handling later
				// changes. If the request is not granted, no player is built and the buttons stay
				// as they were.
				int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);

				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					try {
						// A player that has been stopped cannot start again without being
						// prepared, so a fresh one is created from the same path and the old
						// one is let go.
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						mediaPlayer = MediaPlayer.create(getApplicationContext(),
								Uri.parse(filePath));
								mediaPlayer.start();
								playButton.setVisibility(View.GONE);
								pauseButton.setVisibility(View.VISIBLE);
								stopButton.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Called again so the seek bar maximum matches the newly created player's
					// duration.
					startProgressUpdates();
					// The completion listener belongs to the player instance, so it is attached to
					// each newly created one. create gives null for a path that can't be played.
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(new RoyalPlayerCompletionListener(RoyalPlayer.this));
					}
				}
			}
		}
	};

	/**
	 * playbackStarted is left true, so the next Play press resumes instead of rebuilding.
	 */
	public Button.OnClickListener pauseClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);

			}
		}
	};

	/**
	 * stopPlayback leaves the buttons alone, so this listener switches them back to show only
	 * Play.
	 */
	public Button.OnClickListener stopClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {

			stopPlayback();
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}

	};

	public OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			// A lasting or temporary loss stops playback through resetPlayback, which clears
			// playbackStarted, so the next Play builds a new player.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				resetPlayback();
				break;
			// The volume is lowered and then the player is paused, while playbackStarted stays
			// true; the AUDIOFOCUS_GAIN case then resumes it and restores full volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(0.2F, 0.2F);
					mediaPlayer.pause();
					pauseButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				// Resumes the player that the duck case paused. After a loss it was stopped, and
				// playbackStarted is false.
				if (mediaPlayer != null && playbackStarted && !mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(1.0F, 1.0F);
					mediaPlayer.start();
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * Like stopPlayback, but it also rewinds the seek bar and shows only Play, and it does so only
	 * when a player exists. It runs before every ringtone, share and rate action.
	 */
	public synchronized void resetPlayback() {
		playbackStarted = false;
		if (handler != null){
			handler.removeCallbacks(progressUpdater);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			seekBar.setProgress(0);
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}
	}
	
	public void startProgressUpdates() {
		// The seek bar maximum is the duration in progress units: a 30000 ms track gives 3000. With
		// no player, for a path that can't be played, it is 0.
		seekBar.setMax(mediaPlayer != null ? mediaPlayer.getDuration() / progressScale : 0);
		progressUpdater = new Runnable() {
			public void run() {
				if (mediaPlayer != null) {
					// The position is converted to seek bar units the same way as the maximum:
					// 12340 ms becomes 1234.
					int mCurrentPosition = mediaPlayer.getCurrentPosition()
							/ progressScale;
					seekBar.setProgress(mCurrentPosition);
					// Both labels use the padded hour form, so a 30-second track shows "00:00:30".
					String mTotalTime = formatTime(mediaPlayer.getDuration(), true);
					String mCurrentTime = formatTime(mediaPlayer.getCurrentPosition(), true);
					
					runningTimeText.setText(mCurrentTime);
					totalTimeText.setText(mTotalTime);
				}
				// The runnable reposts itself every progressScale ms, with or without a player,
				// until removeCallbacks stops it.
				handler.postDelayed(progressUpdater, progressScale);
			}
		};
		handler.postDelayed(progressUpdater, progressScale);

	}
	
	
	/**
	 * Changes only the player, the flag and the progress updates; each caller sets the buttons
	 * itself.
	 */
	public void stopPlayback(){
		playbackStarted = false;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (handler != null){
			handler.removeCallbacks(progressUpdater);
		}
	}
	
	// Sets the file as the default phone ringtone
	public Button.OnClickListener makeDefaultListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast toast = null;
			// When permission is missing, this call also opens a dialog leading to the settings
			// screen; the user has to press the button again afterwards.
			boolean mCanChangeSystemSettings = checkWriteSettingsPermission();				
			if(mCanChangeSystemSettings){
			
				// Playback is stopped before the ad or the change of ringtone.
				resetPlayback();
				
				// Show the ad if it's ready; the ringtone is set once it is closed.
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();

					// When an ad is shown, the ringtone is set and the success toast shown only
					// after the ad is closed.
					interstitialAd.setAdListener(new AdListener()
					{
						@Override	public void onAdClosed() {
							Uri uri = getRingtoneUri();
							RingtoneManager.setActualDefaultRingtoneUri(RoyalPlayer.this,
								RingtoneManager.TYPE_RINGTONE, uri);
							Toast.makeText(RoyalPlayer.this,
							R.string.default_ringtone_success_message,
							Toast.LENGTH_SHORT).show();			
						}
					});
				// Returns early because the toast for this path is shown inside the ad callback.
				return; 
				} else{

				// With no loaded ad, the default ringtone is set at once through the MediaStore
				// Uri for the file.
				Uri uri = getRingtoneUri();
				RingtoneManager.setActualDefaultRingtoneUri(RoyalPlayer.this,
					RingtoneManager.TYPE_RINGTONE, uri);
				toast = Toast.makeText(RoyalPlayer.this,
				R.string.default_ringtone_success_message,
				Toast.LENGTH_SHORT);
				}
			
			} else {
				toast = Toast.makeText(getApplicationContext(),
				"Ringtone Maker: Allow Permission to Granted Ringtone set",
				Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	};
	
	/**
	 * Below API 23 this returns true without checking. From API 23 on, Settings.System.canWrite
	 * decides; when it is false, a dialog is shown and false is returned at once, without waiting
	 * for the user's choice.
	 */
	public boolean checkWriteSettingsPermission(){
        boolean mPermission = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.System.canWrite(RoyalPlayer.this)){
                mPermission = false;

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Go to Settings to allow permissions
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // OK opens the system's write-settings screen for this package;
                                // Cancel only dismisses the dialog.
                                intent.setData(Uri.parse("package:" + "royal.thakor.ringtonemaker"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //Dismiss Dialog Box
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(RoyalPlayer.this);
                builder.setMessage("You need to allow write settings")
                    .setPositiveButton("OK", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener)
                    .show();
            }
        }
        return mPermission;
    }

	

	// Opens the contact screen to assign the ringtone to a contact
	public Button.OnClickListener chooseContactListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
		
			// The same write-settings check as for the default ringtone guards the contact
			// assignment.
			boolean mCanChangeSystemSettings = checkWriteSettingsPermission();				
			if(mCanChangeSystemSettings){
			
				resetPlayback();
				Uri uri = getRingtoneUri();
				try{		
				// The MediaStore Uri is sent with ACTION_EDIT to an explicitly named activity
				// class in this package, with request code 1. The success toast appears as soon as
				// the activity launches, not when it returns.
				Intent intent = new Intent(Intent.ACTION_EDIT, uri);
				intent.setClassName("royal.thakor.ringtonemaker",
				"royal.thakor.ringtonemaker.edit.SetContactActivity");
				startActivityForResult(intent, 1);
					Toast.makeText(RoyalPlayer.this,
					R.string.set_contect_ringtone_success_message,
					Toast.LENGTH_SHORT).show();
			} catch(Exception ex){
				Log.e("Ringtone Maker", ex.getMessage());
				}
			} else {
				Toast.makeText(getApplicationContext(), "Ringtone Maker: Allow Permission to Granted Ringtone set",
				Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Looks up the external audio table for a row whose DATA column equals the file's absolute
	 * path. If one exists, it returns that row's Uri, so a row with id 42 gives
	 * EXTERNAL_CONTENT_URI/42; otherwise it inserts a new row.
	 */
	public Uri getRingtoneUri(){
	File recordedFile = new File(filePath);
			long fileSize = recordedFile.length();
			// The duration comes from the current player, or 0 when there is none.
			long durationInMsec = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
			String artistName = new StringBuilder("")
					.append(getResources().getText(R.string.artist_name))
					.toString();
		
			MediaInfo currentSong = new MediaInfo(RoyalPlayer.this, filePath);
			String aSongName = currentSong.title;
			String title = aSongName;
			
			
								
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Audio.Media._ID };
		String selection = MediaStore.Audio.Media.DATA + "=?";
		String[] selArgs = new String[] { recordedFile.getAbsolutePath() };
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(base, projection, selection, selArgs, null);
		// A null cursor counts as no match, so the insert branch runs.
		int count = cursor == null ? 0 : cursor.getCount();
		Uri newUri = null;
		if (count >= 1) {
		// exists already, just return id
		cursor.moveToNext();
		long existingId = cursor.getLong(0);
		newUri =
		ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		existingId);
		} else {
		// New rows are marked as ringtone only, not notification, alarm or music, and carry the
		// MediaInfo title, the file size and the artist name from resources.
		ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, recordedFile.getAbsolutePath());
				values.put(MediaStore.Audio.Media.TITLE, title);
				values.put(MediaStore.Audio.Media.SIZE, fileSize);
					values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
					values.put(MediaStore.Audio.Media.ARTIST, artistName);
					values.put(MediaStore.Audio.Media.DURATION, durationInMsec);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				// insert's result is returned as is, so callers may receive null if the provider
				// refuses the row.
				newUri =
				this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			values);
		}
		// The cursor is closed on both branches before returning.
		if (cursor != null) {
			cursor.close();
		}
	return newUri;
	}

	public Button.OnClickListener rateAppListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetPlayback();
			// Tries the market: scheme first and falls back to the web store page; a toast appears
			// only when neither intent finds an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=royal.thakor.ringtonemaker"));
			if (!startActivitySafely(intent)) {
			intent.setData(Uri
			.parse("https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker"));
			if (!startActivitySafely(intent)) {
			Toast.makeText(RoyalPlayer.this, "Could not open Android Playstore.",
			Toast.LENGTH_SHORT).show();
			}
			}
		}
	};
	
	// Shares a recommendation of the app together with its icon image
	public Button.OnClickListener shareAppListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
				// Playback is stopped before the share chooser opens.
				resetPlayback();
			
				String shareBody = "\n Let me recommend you Ringtone Maker app \n\n" +"https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker" + "\n\n";
				
				// The share icon drawable is written as a PNG under a folder in external storage,
				// overwriting the file each time, and shared as a file Uri together with the
				// recommendation text.
				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
				String imgFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/android/data/royal.thakor.ringtonemaker/royal/";
				File myDir = new File(imgFolder);
				myDir.mkdirs();
				File file = new File (myDir, "RingtoneMaker.png");
				// Any failure while writing the file or starting the chooser is only printed.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/png");
					FileOutputStream out = new FileOutputStream(file);
					icon.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					Uri uri = Uri.fromFile(file);
					shareIntent.putExtra(Intent.EXTRA_TITLE, "Ringtone Maker");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(shareIntent, "Share Ringtone Maker App"));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}// Share Ringtone Maker App
	};

	// Shares the ringtone audio file
	public Button.OnClickListener shareAudioListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetPlayback();
			// The audio is shared through its MediaStore Uri from getRingtoneUri rather than the
			// raw file path.
			Uri uri = getRingtoneUri();
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("audio/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, "Share File"));
				// The success toast appears once the chooser starts, whatever the user picks.
				Toast.makeText(RoyalPlayer.this,
				R.string.share_ringtone_success_message,
				Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Reports whether an activity was found. Only ActivityNotFoundException is caught, so any
	 * other exception from startActivity still propagates.
	 */
	private boolean startActivitySafely(Intent intent) {
		try {
		startActivity(intent);
		return true;
		} catch (ActivityNotFoundException e) {
		return false;
		}
	}// End of Start Activity Safely

}
