/*
 * Lists the audio files under the RingtoneMakers folder of external storage, plays them in a
 * bottom player bar, and offers per-row actions: delete, share, edit, and set as default ringtone,
 * notification or contact tone. loadSongList fills songs from MediaStore, and RingtoneAdapter
 * binds each SongModel to a row whose clicks call playSong or the popup menu actions. The row
 * actions set the shared filePath, and for setting a tone also ringtoneType, right before calling
 * getRingtoneUri or starting the delete dialog. Those two fields are the inputs that
 * getRingtoneUri and deleteSong read. A single MediaPlayer, handler and progressRunnable are
 * shared by the transport buttons, the audio focus listener and the lifecycle methods.
 */
package royal.thakor.ringtonemaker.ringtone;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.AdRequest;

import app.ringtone.callbacks.RingtoneDismissListener;
import app.ringtone.callbacks.RingtoneProgressUpdater;
import app.ringtone.callbacks.RingtoneStopClickListener;
import app.settings.GestureNavigator;
import app.settings.MediaInfo;
import app.song.callbacks.SongModel;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.song.SongsEditActivity;

public class MyRingtoneLists extends AppCompatActivity {
	/**
	 * Chooses which MediaStore flags getRingtoneUri writes on a new row: "1" marks a ringtone, "2"
	 * a notification, "3" an alarm. It is static, so the last value set stays for later calls,
	 * including share.
	 */
	public static String ringtoneType;
	/**
	 * Holds only SongModel objects, added by loadSongList, and every read casts back to SongModel.
	 * initViews swaps in a new empty list, so loadSongList must follow it.
	 */
	public ArrayList<Object> songs;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefresh;
	public ImageButton nextButton, previousButton, stopButton;
	/**
	 * Path of the song a row action last picked. getRingtoneUri and deleteSong read it instead of
	 * taking a parameter, so it must be set before either is called.
	 */
	public String filePath;
	public LinearLayout playerLayout, adLayout;
	public SeekBar seekBar;
	public AdView adView;
	public TextView songNameText, runningTimeText, totalTimeText;
	public Context context;
	public MediaPlayer mediaPlayer;
	public Handler handler;
	public Runnable progressRunnable;
	public ImageButton playButtonView;
	public ImageButton pauseButtonView;
	public SongModel currentSong;
	/**
	 * Index in songs of the song playing, used by next, previous and auto-advance. Only a
	 * row-layout click updates it; icon and menu plays leave it unchanged.
	 */
	public int currentIndex;
	/**
	 * Milliseconds per seek bar step. A 30000 ms song gets a bar max of 3000, and dragging to 1500
	 * seeks to 1500 * 10 = 15000 ms. The same value is the first delay before the progress
	 * runnable runs.
	 */
	public int seekScale = 10;
	public RingtoneAdapter adapter;
	/**
	 * Does nothing until a player exists. With zero or one song it stops playback instead of
	 * advancing.
	 */
	public View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer != null) {
				if (songs.size() > 1) {
					currentIndex++;
					// A refresh may have left fewer songs than the index
					if (songs.size() <= currentIndex) {
						currentIndex = 0;
					}
					// With three songs and currentIndex 2, the increment gives 3, which wraps to
					// 0, so the first song plays.
					SongModel current = (SongModel) songs.get(currentIndex);
					playSong(current);
				} else {
					stopPlayback();
				}
			}
		}
	};
	public View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				playButtonView.setVisibility(View.GONE);
				pauseButtonView.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.VISIBLE);
			}
		}

	};
	public View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pauseButtonView.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				playButtonView.setVisibility(View.VISIBLE);
			}
		}

	};
	public View.OnClickListener stopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopPlayback();
		}
	};
	public View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer != null) {
				if (songs.size() > 1) {
					currentIndex--;
					// Wraps backward: from index 0 the decrement gives -1 and maps to size - 1. An
					// index left past the end by a shorter reloaded list maps there too.
					if (currentIndex == -1 || currentIndex >= songs.size()) {
						currentIndex = songs.size() - 1;
					}
					SongModel current = (SongModel) songs.get(currentIndex);
					playSong(current);
				} else {
					stopPlayback();
				}
			}
		}
	};
	/**
	 * Reacts to focus that playSong requested with AUDIOFOCUS_GAIN. onDestroy abandons that focus.
	 */
	public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					if (mediaPlayer != null) {
						// Restores full volume, which the duck case below lowers to 0.2.
						mediaPlayer.setVolume(1.0f, 1.0f);
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Any full or transient loss stops the player through resetPlayer, which hides
					// the player bar but does not bring back the ad layout.
					resetPlayer();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// When ducking is allowed, the player is still paused rather than left playing
					// quietly. The lowered volume stays until focus is gained again.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.setVolume(0.2f, 0.2f);
						mediaPlayer.pause();
						pauseButtonView.setVisibility(View.GONE);
						stopButton.setVisibility(View.GONE);
						playButtonView.setVisibility(View.VISIBLE);
					}
					break;
			}
		}

	};

	/**
	 * Static entry point taking the activity, so callers outside it can run the delete. The
	 * activity's filePath must already name the file to remove.
	 */
	public static void deleteSong(MyRingtoneLists activity) {
		// Resolves or inserts the MediaStore row first, because getRingtoneUri reads the file's
		// size and duration, which are gone once the file is deleted.
		Uri ringtoneUri = activity.getRingtoneUri();
		Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(activity.filePath);
		File resultFile = new File(activity.filePath);
		boolean deleted = resultFile.delete();
		// The MediaStore row is deleted by path only when the file itself could not be deleted.
		// The row from ringtoneUri is deleted in both cases.
		if (!deleted) {
			activity
					.getContentResolver()
					.delete(mediaUri,
							MediaStore.MediaColumns.DATA + "=?", new String[]{activity.filePath});
			activity.adapter.notifyDataSetChanged();
		}
		activity.getContentResolver().delete(ringtoneUri, null, null);
		// Rebuilds the views, reloads the list from MediaStore and binds a new adapter so the
		// removed entry disappears. The adapter keeps the existing player.
		activity.initViews();
		activity.loadSongList();
		activity.adapter = activity.new RingtoneAdapter(activity.context, activity.songs);
		activity.recyclerView.setAdapter(activity.adapter);
	}

	/**
	 * Returns true for the two handled items and false for anything else, so other items fall
	 * through to default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		switch (itemID) {
			case R.id.share_app:
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
				File storage = Environment.getExternalStorageDirectory();
				File folder = new File(storage.getAbsolutePath() + "/android/data/sample.studio.ringtonemaker/sample/");
				// mkdirs returns false if the folder already exists, and its result is ignored. A
				// failure surfaces as an exception from the stream below.
				folder.mkdirs();
				File imageFile = new File(folder, "RingtoneMaker.png");
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/png");
					OutputStream outputStream = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					Uri uri = Uri.fromFile(imageFile);
					shareIntent.putExtra(Intent.EXTRA_TITLE, "Ringtone Maker");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.putExtra(
							Intent.EXTRA_TEXT,
							"\n Let me recommend you Ringtone Maker app \n\n"
									+ "https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker\n\n");
					Intent chooserIntent = Intent.createChooser(shareIntent, "Share Ringtone Maker App");
					startActivity(chooserIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			case R.id.about_app:
				new AlertDialog.Builder(MyRingtoneLists.this)
						.setTitle(R.string.about_title)
						.setMessage(R.string.about_text)
						.setPositiveButton(R.string.alert_ok_button,
								null)
						.setCancelable(false)
						.show();
				return true;
		}
		return false;
	}

	/**
	 * Stops the player, slides the bar out, hides all controls and shows the ad layout again.
	 * Removing progressRunnable ends the progress updates even when no player exists.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			Animation txtAnim = AnimationUtils.loadAnimation(MyRingtoneLists.this,
					R.anim.out_slide_mp3_anim);
			playerLayout.startAnimation(txtAnim);
			pauseButtonView.setVisibility(View.GONE);
			playButtonView.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			adLayout.setVisibility(View.VISIBLE);
		}
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}
	}

	/**
	 * Before API 23 the write-settings permission comes with the install, so true is returned
	 * without a check.
	 */
	public boolean hasWriteSettingsPermission() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
			// The dialog is shown and false is returned at once, without waiting for the user. The
			// OK button only opens the system page for this package, so the caller's action must
			// be retried after the user grants the permission.
			if (!Settings.System.canWrite(this)) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:royal.thakor.ringtonemaker"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You need to allow write settings").setPositiveButton("OK",
						dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Starts a song from its path. It stops the separate music player service first so only this
	 * screen plays. A new player is created only when audio focus is granted; if focus is refused,
	 * the title text changes but nothing plays.
	 */
	public void playSong(SongModel song) {
		stopService(new Intent(this, MusicPlayerServices.class));
		// The slide-in animation runs only when nothing is playing, so skipping between songs does
		// not animate the bar again.
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			Animation txtAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.in_slide_mp3_anim);
			playerLayout.startAnimation(txtAnim);
		}
		songNameText.setText(song.title);
		// Resets a playing player before focus is requested. The release below then frees it and
		// replaces it with a new instance.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int requestResult = mAudioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			try {
				// The player of the song before is let go. create gives null for a song that can't
				// be played.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(context, Uri.parse(song.path));
				mediaPlayer.start();
				playerLayout.setVisibility(View.VISIBLE);
				playButtonView.setVisibility(View.GONE);
				pauseButtonView.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.VISIBLE);
				adLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If create returned null, the call to start throws, the catch logs it, and this check
			// hides the bar before any duration or listener is read.
			if (mediaPlayer == null) {
				playerLayout.setVisibility(View.GONE);
				return;
			}
			// The bar counts in seekScale units. A 45000 ms song gives a max of 4500.
			seekBar.setMax(mediaPlayer.getDuration() / seekScale);
			progressRunnable = new RingtoneProgressUpdater(this);
			// progressRunnable is replaced for each song. stopPlayback and resetPlayer remove it
			// by this same reference.
			handler.postDelayed(progressRunnable, seekScale);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Auto-advances like the next button, wrapping to index 0 after the last song.
					// With one song the player stops.
					if (songs.size() > 1) {
						currentIndex++;
						if (songs.size() <= currentIndex) {
							currentIndex = 0;
						}
						SongModel current = (SongModel) songs.get(currentIndex);
						playSong(current);
					} else {
						stopPlayback();
					}
				}
			});
		}
	}

	/**
	 * Formats milliseconds as hours:minutes:seconds. For 3725000 ms, hrs = 1, mns = 62 and scs =
	 * (3725000 - 3720000) / 1000 = 5. With frontSpaces this gives "01:02:05", and without it
	 * "1:2:05", because only seconds are always padded.
	 */
	public static String formatDuration(int millis, boolean frontSpaces) {
		String output = "";
		int hrs = millis / (1000 * 60 * 60);
		int mns = millis / (1000 * 60);
		// Subtracting the total minutes, not just the minutes within the hour, leaves the seconds
		// in 0 to 59. The printed minutes take mns % 60.
		int scs = (millis - (mns * 60 * 1000)) / 1000;
		if (frontSpaces) {
			if (hrs < 10)
				output += "0";
		}
		output += hrs;
		output += ":";
		if (frontSpaces) {
			if (mns % 60 < 10)
				output += "0";
		}
		output += mns % 60;
		output += ":";
		if (scs < 10)
			output += 0;
		output += scs;
		return output;
	}

	/**
	 * Back goes to the home screen explicitly and finishes this activity instead of returning to
	 * whatever was before it.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(MyRingtoneLists.this, HomeActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_my_ringtone_lists);
		setTitle(Html.fromHtml("<font color='#29E348'>Ringtone List</font>"));
		// initViews must run before loadSongList, because it sets context and the new songs list
		// that loadSongList reads.
		initViews();
		loadSongList();
		adapter = new RingtoneAdapter(context, songs);
		recyclerView.setAdapter(adapter);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				adapter.notifyDataSetChanged();
				// A refresh redoes the whole setup: it finds the views again, reattaches the
				// listeners, reloads the list and binds a new adapter. The player survives, as the
				// adapter constructor explains.
				initViews();
				loadSongList();
				adapter = new RingtoneAdapter(context, songs);
				recyclerView.setAdapter(adapter);
				swipeRefresh.setRefreshing(false);
			}
		});
		adView = (AdView) findViewById(R.id.songlist_bottom_AdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				// Only user drags seek. Progress set from code passes fromTouch as false and
				// leaves playback alone.
				if (mediaPlayer != null && fromTouch) {
					mediaPlayer.seekTo(progress * seekScale);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// A swipe up on the player bar stops playback, the same as the stop button.
		playerLayout.setOnTouchListener(new GestureNavigator(this) {
			@Override
			public void onSwipeUp() {
				stopPlayback();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_options, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The songs check means a non-empty list is needed to reach stopPlayback. The release
		// below runs either way.
		if (!songs.isEmpty() && mediaPlayer != null && mediaPlayer.isPlaying()) {
			stopPlayback();
		}
		// The player is released even if it was only created by the adapter and never played. Any
		// later use would need a new instance.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		super.onDestroy();
	}

	/**
	 * Makes both items visible every time the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.about_app).setVisible(true);
		menu.findItem(R.id.share_app).setVisible(true);
		return true;
	}

	/**
	 * Leaving the screen stops a playing song rather than letting it play in the background.
	 */
	@Override
	public void onStop() {
		if (!songs.isEmpty() && mediaPlayer != null && mediaPlayer.isPlaying()) {
			stopPlayback();
		}
		super.onStop();
	}

	/**
	 * Pauses and shows the play button so the user can resume. The player bar and progress
	 * runnable are left as they are, unlike in stopPlayback.
	 */
	public void pausePlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButtonView.setVisibility(View.VISIBLE);
			pauseButtonView.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a MediaStore content URI for filePath, inserting a row if none exists. The setting
	 * and sharing actions need a content URI rather than a file path.
	 */
	public Uri getRingtoneUri() {
		File destinationFile = new File(filePath);
		MediaPlayer songPlayer = MediaPlayer.create(this, Uri.parse(filePath));
		// A temporary player is built only to read the duration and then released. If the file
		// can't be opened, the duration is 0.
		long duration = songPlayer != null ? songPlayer.getDuration() : 0;
		if (songPlayer != null) {
			songPlayer.release();
		}
		Uri dstAudioOutputUri;
		long fileSize = destinationFile.length();
		String artist = new StringBuilder("").append(getResources().getText(R.string.artist_name)).toString();
		MediaInfo songMedia = new MediaInfo(this, filePath);
		final String title = songMedia.title;
		String[] columnProjections = {MediaStore.Audio.Media._ID};
		// Matches on the absolute path in the DATA column. An existing row is reused as it is, so
		// its ringtone flags are not updated here.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columnProjections, MediaStore.MediaColumns.DATA + "=?", new String[]{destinationFile.getAbsolutePath()},
				null);
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToNext();
			long id = cursor.getLong(0);
			dstAudioOutputUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					id);
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, destinationFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.SIZE, fileSize);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			// When ringtoneType matches none of the three values, for example on a share before
			// any set action, only path, title, size and MIME type are stored.
			if (ringtoneType == "1") {
				values.put(MediaStore.Audio.Media.ARTIST, artist);
				values.put(MediaStore.Audio.Media.DURATION, duration);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (ringtoneType == "2") {
				values.put(MediaStore.Audio.Media.ARTIST, artist);
				values.put(MediaStore.Audio.Media.DURATION, duration);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			} else if (ringtoneType == "3") {
				values.put(MediaStore.Audio.Media.ARTIST, artist);
				values.put(MediaStore.Audio.Media.DURATION, duration);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			}
			// The insert's result is returned as is and may be null if the provider rejects the
			// row.
			dstAudioOutputUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					values);
		}
		if (cursor != null) {
			cursor.close();
		}
		return dstAudioOutputUri;
	}

	/**
	 * Called from the audio focus listener. It stops the player and clears the seek bar, but
	 * unlike stopPlayback it leaves the ad layout hidden and plays no animation.
	 */
	public synchronized void resetPlayer() {
		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			seekBar.setProgress(0);
			playerLayout.setVisibility(View.GONE);
			pauseButtonView.setVisibility(View.GONE);
			playButtonView.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on create, refresh and delete. Each call resets songs and handler and finds every
	 * view and listener again, so callers must reload the list afterwards.
	 */
	public final void initViews() {
		context = this;
		songs = new ArrayList<>();
		handler = new Handler();
		recyclerView = (RecyclerView) findViewById(R.id.song_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);
		playerLayout = (LinearLayout) findViewById(R.id.player_layout);
		adLayout = (LinearLayout) findViewById(R.id.layout_songlist_bottom_admob);
		nextButton = (ImageButton) findViewById(R.id.btn_media_next);
		nextButton.setOnClickListener(nextClickListener);
		playButtonView = (ImageButton) findViewById(R.id.btn_media_play);
		playButtonView.setOnClickListener(playClickListener);
		pauseButtonView = (ImageButton) findViewById(R.id.btn_media_push);
		pauseButtonView.setOnClickListener(pauseClickListener);
		stopButton = (ImageButton) findViewById(R.id.btn_media_stop);
		stopButton.setOnClickListener(stopClickListener);
		previousButton = (ImageButton) findViewById(R.id.btn_media_previous);
		previousButton.setOnClickListener(previousClickListener);
		// The loaded animation is not kept or started.
		AnimationUtils.loadAnimation(this, R.anim.marquee);
		songNameText = (TextView) findViewById(R.id.songname_txt);
		runningTimeText = (TextView) findViewById(R.id.running_time_text);
		totalTimeText = (TextView) findViewById(R.id.total_time_text);
		seekBar = (SeekBar) findViewById(R.id.ruuning_seekbar);
		seekBar.setClickable(false);
	}

	/**
	 * Appends to songs, which must be the fresh list from initViews, or entries are duplicated.
	 * The last row read is left in currentSong.
	 */
	public final void loadSongList() {
		ContentResolver musicResolver = context.getContentResolver();
		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Selects music rows whose file path starts with the RingtoneMakers folder on external
		// storage. The % wildcard matches all files below it, and rows are sorted by album name A
		// to Z.
		String selection = new StringBuilder(MediaStore.Audio.Media.IS_MUSIC).append(" !=0 AND ")
				.append(MediaStore.Audio.Media.DATA).append(" LIKE  '")
				.append(Environment.getExternalStorageDirectory().getPath())
				.append("/RingtoneMakers/%'").toString();
		Cursor musicCursor = musicResolver.query(musicUri, new String[]{
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION}, selection, null,
				MediaStore.Audio.Media.ALBUM + " ASC");
		if (musicCursor != null && musicCursor.getCount() > 0) {
			while (musicCursor.moveToNext()) {
				String albumId = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				String path = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				String title = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String album = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				String length = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String convertedTime;
				// A missing duration makes parseInt throw NumberFormatException, as does a
				// non-numeric one, and such rows show "0" instead of a formatted time.
				try {
					convertedTime = formatDuration(Integer.parseInt(length), true);
				} catch (NumberFormatException ex) {
					convertedTime = "0";
				}
				currentSong = new SongModel(Long.parseLong(albumId), path, title, album, convertedTime);
				songs.add(currentSong);
			}
		}
		if (musicCursor != null) {
			musicCursor.close();
		}
	}

	/**
	 * Inner class, so its row actions call the activity's playSong and menu logic and share its
	 * player directly. It keeps its own reference to the list it was given.
	 */
	public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public Context context;
		public ArrayList<Object> songs;

		public RingtoneAdapter(Context context, ArrayList<Object> songs) {
			this.songs = songs;
			this.context = context;
			// A refresh or a delete keeps the player, so a song that plays can still be stopped.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}

		@Override
		public int getItemCount() {
			return songs.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.song_list_adapter,
					parent, false);
			return new SongViewHolder(itemView);
		}

		/**
		 * Each bind attaches new listeners that capture this row's song and position, replacing
		 * those of the recycled view.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final SongViewHolder holders = (SongViewHolder) holder;
			final SongModel song = (SongModel) songs.get(position);
			holders.titleView.setText(song.title);
			holders.albumView.setText(song.album);
			holders.artistView.setText(song.duration);
			holders.iconView.setImageResource(R.drawable.music_logo_title);
			// The icon plays the song without updating currentIndex, so next and previous still
			// step from the earlier index.
			holders.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSong(song);
				}
			});
			holders.songLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSong(song);
					// currentIndex is set after playSong, so next and previous continue from this
					// row.
					currentIndex = position;
				}
			});
			holders.playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu playMenu = new PopupMenu(getApplicationContext(), holders.playBtn);
					playMenu.inflate(R.menu.my_songlist_play_menu);
					playMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.play_song:
									playSong(song);
									break;
								case R.id.delete_song: {
									// A playing song is stopped before the dialog opens. The
									// dialog's buttons use listeners that receive this activity
									// and so can reach filePath.
									if (mediaPlayer != null && mediaPlayer.isPlaying()) {
										stopPlayback();
									}
									filePath = song.path;
									MediaInfo songMediaInfos = new MediaInfo(MyRingtoneLists.this, filePath);
									String title = songMediaInfos.title;
									String messageText = getResources().getText(R.string.confirm_delete_ringtone)
											+ "  Delete this Audio...\n\n\n" + title;
									new AlertDialog.Builder(MyRingtoneLists.this)
											.setTitle(song.title).setMessage(messageText).setPositiveButton(
													R.string.delete_ok_button, new RingtoneStopClickListener(
															MyRingtoneLists.this)).setNegativeButton(
													R.string.delete_cancel_button,
													new RingtoneDismissListener(MyRingtoneLists.this)).setCancelable(true)
											.show();
								}
								break;
								// Pauses first, then resolves the content URI. A chooser failure
								// is ignored, and the success toast is shown as soon as the
								// chooser starts.
								case R.id.share_song:
									pausePlayback();
									filePath = song.path;
									Uri resultUri = getRingtoneUri();
									try {
										Intent shareIntent = new Intent(Intent.ACTION_SEND);
										shareIntent.setType("audio/*");
										shareIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
										MyRingtoneLists.this.startActivity(Intent.createChooser(shareIntent,
												"Share File"));
										Toast.makeText(MyRingtoneLists.this, R.string.share_ringtone_success_message,
												Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
									break;
								case R.id.edit_song: {
									filePath = song.path;
									if (mediaPlayer != null && mediaPlayer.isPlaying()) {
										mediaPlayer.stop();
										playerLayout.setVisibility(View.GONE);
									}
									try {
										// The editor receives the file path as the intent data.
										// This screen is finished, so returning from the editor
										// does not come back here.
										Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filePath));
										intent.setClass(MyRingtoneLists.this.context, SongsEditActivity.class);
										startActivity(intent);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}

							// Returning false for every item, handled or not, does not stop the
							// popup from closing.
							return false;
						}
					});
					playMenu.show();
				}
			});
			holders.optionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(getApplicationContext(), holders.optionBtn);
					popup.inflate(R.menu.songlist_edit_menu);
					popup.setOnMenuItemClickListener(
							new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
										// Each set action pauses playback, sets filePath, and
										// checks write-settings permission. Only then does it set
										// ringtoneType and call getRingtoneUri, so a new
										// MediaStore row gets the matching flag.
										case R.id.default_ringtone: {
											pausePlayback();
											filePath = song.path;
											if (hasWriteSettingsPermission()) {
												// The value must be set before getRingtoneUri runs,
												// because it only matters when a new row is
												// inserted.
												ringtoneType = "1";
												try {
													RingtoneManager.setActualDefaultRingtoneUri(
															MyRingtoneLists.this,
															RingtoneManager.TYPE_RINGTONE, getRingtoneUri());
													Toast.makeText(MyRingtoneLists.this,
															R.string.default_ringtone_success_message,
															Toast.LENGTH_SHORT).show();
												} catch (Exception e) {
													Toast.makeText(MyRingtoneLists.this,
															"Problem on set ringtone as default",
															Toast.LENGTH_SHORT).show();
												}

											} else {
												Toast.makeText(getApplicationContext(),
														"Ringtone Maker: Allow Permission to Granted Ringtone set",
														Toast.LENGTH_SHORT).show();
											}
											break;
										}
										case R.id.menu_contact: {
											pausePlayback();
											filePath = song.path;
											if (hasWriteSettingsPermission()) {
												ringtoneType = "1";
												Uri resultUri = getRingtoneUri();
												try {
													Intent intent = new Intent(Intent.ACTION_EDIT, resultUri);
													// The contact screen is started by explicit class
													// name with request code 10 and gets the content URI
													// as its data. A failure to start is only logged.
													intent.setClassName("royal.thakor.ringtonemaker",
															"royal.thakor.ringtonemaker.edit.SetContactActivity");
													startActivityForResult(intent, 10);
												} catch (Exception e) {
													Log.e("Ringtone_maker", e.toString());
													Log.e("Ringtone_maker", "Couldn't open Choose Contact window");
												}
											} else {
												Toast.makeText(getApplicationContext(),
														"Ringtone Maker: Allow Permission to Granted Ringtone set",
														Toast.LENGTH_SHORT).show();
											}

											break;
										}
										case R.id.default_notification: {
											pausePlayback();
											filePath = song.path;
											if (hasWriteSettingsPermission()) {
												// "2" makes a newly inserted row a notification
												// sound before it is set as the default for
												// TYPE_NOTIFICATION.
												ringtoneType = "2";
												try {
													RingtoneManager.setActualDefaultRingtoneUri(
															MyRingtoneLists.this,
															RingtoneManager.TYPE_NOTIFICATION, getRingtoneUri());
													Toast.makeText(MyRingtoneLists.this,
															R.string.default_notification_success_message,
															Toast.LENGTH_SHORT).show();
												} catch (Exception e) {
													Toast.makeText(MyRingtoneLists.this,
															"Problem on set notification as default",
															Toast.LENGTH_SHORT).show();
												}

											} else {
												Toast.makeText(getApplicationContext(),
														"Ringtone Maker: Allow Permission to Granted Ringtone set",
														Toast.LENGTH_SHORT).show();
											}
											break;
										}
									}
									return false;
								}
							});
					popup.show();
				}
			});
		}

		/**
		 * Holds the row's views. artistView receives the song's formatted duration in
		 * onBindViewHolder, not an artist name.
		 */
		public class SongViewHolder extends RecyclerView.ViewHolder {
			public ImageView iconView, playBtn, optionBtn;
			public LinearLayout songLayout;
			public TextView titleView, albumView, artistView;

			public SongViewHolder(View view) {
				super(view);
				titleView = (TextView) view.findViewById(R.id.row_title);
				albumView = (TextView) view.findViewById(R.id.row_album);
				artistView = (TextView) view.findViewById(R.id.row_artist);
				songLayout = (LinearLayout) view.findViewById(R.id.song_layouts);
				iconView = (ImageView) view.findViewById(R.id.row_icon);
				playBtn = (ImageView) view.findViewById(R.id.play_btn);
				optionBtn = (ImageView) view.findViewById(R.id.option_btn);
			}
		}
	}
}
