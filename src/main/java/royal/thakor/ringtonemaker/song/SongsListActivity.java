/*
 * Lists the device's music tracks from MediaStore and drives a bound music service through a small
 * player panel with previous, play, pause, stop and next buttons and a seek bar. onCreate builds
 * the views and the song list, and onStart binds the service and registers a local broadcast
 * receiver for the "Music" action. onStop unregisters and unbinds them again, first starting the
 * service when a track is still playing so that it keeps going. The position field, the songs list
 * and the handler with its progress runnable are shared by the button listeners, the broadcast
 * receiver, the service callbacks and the adapter's row listeners. The helpers also check
 * write-settings permission, format times and find or insert a MediaStore row for the file in
 * path.
 */
package royal.thakor.ringtonemaker.song;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.settings.GestureNavigator;
import app.settings.MediaInfo;
import app.song.callbacks.SongEditMenuClickListener;
import app.song.callbacks.SongItemClickListener;
import app.song.callbacks.SongItemTapListener;
import app.song.callbacks.SongModel;
import app.song.callbacks.SongPlayMenuClickListener;
import app.song.callbacks.SongsProgressUpdater;

import java.io.File;
import java.util.ArrayList;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;

public class SongsListActivity extends AppCompatActivity {
    
    /**
     * Index into songs of the current track. It is copied from the service on connect and from
     * each broadcast, and it is wrapped by the previous and next listeners.
     */
    public int position;
    /**
     * File path read by getRingtoneUri; it must be set before that method is called.
     */
    public String path;
    public AdView adView;
    
    public TextView songNameText, runningTimeText, totalTimeText;
    public ImageButton nextButton, playButton, stopButton, pauseButton, previousButton;
    public SeekBar seekBar;
    public LinearLayout bottomLayout, playerLayout;
    
    /**
     * Selects which MediaStore type flags getRingtoneUri writes when it inserts a new row.
     */
    public static String ringtoneType;
    public SwipeRefreshLayout swipeRefresh;
    
    public Handler handler;
    public Runnable progressRunnable;
    // interval of the progress updates in ms, also the length of one seek bar step
    public int updateDelay = 10;
    
    public MusicPlayerServices musicService;
    /**
     * Set to true only in onServiceConnected and back to false in onStop after unbinding; most
     * listeners return early while it is false.
     */
    public Boolean isBound = false;
    
    public Context context;
    public ArrayList<SongModel> songs;
    public RecyclerView recyclerView;
    public SongAdapter adapter;
    
    /**
     * After loadSongs this holds the model built from the last cursor row, or the value it had
     * before when the query returned no rows.
     */
    public SongModel lastSong;
    // Lets the edit menu item pause the player before the editor opens
    public boolean pauseOnEdit;
    
    /**
     * Only starts the slide-in animation; callers set playerLayout's visibility themselves.
     */
    public static void slideInPlayer(SongsListActivity songsListActivity, Context context) {
        
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.in_slide_mp3_anim);
        songsListActivity.playerLayout.startAnimation(anim);
    }
    
    public View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // Does nothing until the service is connected and holds a media player.
            if (!isBound || !musicService.hasMediaPlayer()) {
                
                return;
            }
            
            // Wraps from the first track to the last: at position 0 with 5 songs, position becomes
            // -1 and then 4. With one song or none there is nothing to step to, so playback stops
            // and the panel hides.
            if (songs.size() > 1) {
                
                position--;
                if (position == -1) {
                    
                    position = songs.size() - 1;
                }
                
                playAt(position);
                
            }

            else {
                
                stopAndHide();
            }
        }
    };
    
    public View.OnClickListener playListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            
            // Resumes the service's player directly and then shows the pause and stop buttons in
            // place of play.
            if (!isBound || !musicService.hasMediaPlayer()) {
                
                return;
            }
            
            musicService.mediaPlayer.start();
            
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);

        }
    };
    
    public View.OnClickListener pauseListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            
            // Also requires something to be playing, so a second tap while paused leaves the
            // buttons as they are.
            if (!isBound || !musicService.hasMediaPlayer() || !musicService.isPlaying()) {
                return;
            }
            musicService.pausePlayback();
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    };
    
    public View.OnClickListener stopListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            
            // Unlike the other buttons it checks only the binding; stopAndHide does its own
            // media-player check.
            if (!isBound) {
                
                return;
            }
            stopAndHide();
        }
    };
    
    public View.OnClickListener nextListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            
            if (!isBound || !musicService.hasMediaPlayer()) {
                
                return;
            }
            
            // Wraps from the last track to the first: at position 4 with 5 songs, position becomes
            // 5, which equals the size, and is reset to 0.
            if (songs.size() > 1) {
                
                position++;
                
                if (position == songs.size()) {
                    
                    position = 0;
                }
                
                playAt(position);
                
            }
            else {
                
                stopAndHide();
            }
        }
    };
    
    /**
     * Registered for the "Music" action in onStart and removed in onStop, so broadcasts arrive
     * only while the screen is started.
     */
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // The position extra defaults to 0 when the broadcast does not carry it.
            position = intent.getIntExtra("position", 0);
            if (intent.getStringExtra("close") == "close") {
                
                stopAndHide();
            }
            
            if (intent.getStringExtra("done") == "done") {
                hidePlayerOnDone();
            }
            
        }
    };
    
    /**
     * Stops the playing song and resets its player before another song is selected.
     */
    public static void releasePlayer(SongsListActivity songsListActivity, Context context) {
        // Stops and then resets the service's player so a new data source can be set on it.
        songsListActivity.musicService.stopPlayback();
        songsListActivity.musicService.mediaPlayer.reset();
    }

    public void playAt(int position) {
        
        // Playback starts only when audio focus is granted and the service is bound; otherwise the
        // call has no effect.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        int audioResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        
        if (audioResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (isBound) {
                
                // The running track is stopped and reset before playSong is asked for the new
                // index.
                if (musicService.isPlaying()) {
                    musicService.stopPlayback();
                    musicService.mediaPlayer.reset();
                }
                try {
                    // The service plays from the list that this screen shows now.
                    musicService.songs = songs;
                    musicService.playSong(position);
                    
                    playerLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    
                }
                catch (Exception e) {
                    // If playSong throws, the panel visibility changes in the try block may be
                    // skipped, but the progress updates below are still scheduled.
                    e.printStackTrace();
                    
                }
                
                // A new updater is posted once after updateDelay ms; stopAndHide,
                // hidePlayerOnDone, onStop and onDestroy remove it through the same field.
                progressRunnable = new SongsProgressUpdater(this);
                handler.postDelayed(progressRunnable, updateDelay);
            }
        }
    }
    
    public void stopAndHide() {

        // Stops playback, slides the panel out, hides all three panel buttons and shows the ad
        // area again. The pending progress update is removed even when the service has no player.
        if (musicService.hasMediaPlayer()) {
            musicService.stopPlayback();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.out_slide_mp3_anim);
            playerLayout.startAnimation(anim);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            
        }
    }
    
    /**
     * Same panel teardown as stopAndHide but without stopPlayback, so the track keeps playing.
     * onStop relies on this before handing playback to the started service.
     */
    public void hidePlayerOnDone() {
        if (musicService.hasMediaPlayer()) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.out_slide_mp3_anim);
            playerLayout.startAnimation(anim);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            
        }
    }
    
    /**
     * Returns true below API 23, where no runtime write-settings grant exists.
     */
    public boolean checkWriteSettings() {
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        
        // Returns false at once while the dialog is still showing, so a caller must check again
        // after the user comes back from the system screen.
        if (!Settings.System.canWrite(this)) {
            
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    // Opens the system screen that grants write-settings access to this package;
                    // NEW_TASK starts it in its own task.
                    Intent in = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    in.setData(Uri.parse("package:royal.thakor.ringtonemaker"));
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            };
            
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            };
            
            new AlertDialog.Builder(this).setMessage("You need to allow write settings")
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", cancelListener)
                    .show();
            return false;
        }
        return true;
    }
    
    /**
     * Builds an h:m:ss string. For 3,725,000 ms, hours is 1, minutes is 62 (shown as 62 % 60 = 2)
     * and seconds is (3,725,000 − 62 × 60,000) / 1000 = 5. That gives "01:02:05" with durationText
     * set and "1:2:05" without.
     */
    public static String formatTime(int timeInMilliseconds, boolean durationText) {
        
        String hhStr = "";
        
        // Hours are always printed, even when zero: 65,000 ms gives "00:01:05" when durationText
        // is true.
        int hours = timeInMilliseconds / (60 * 60 * 1000);
        
        if (durationText) {
            if (hours < 10) {
                
                hhStr = "0";
            }
        }
        hhStr += String.valueOf(hours) + ":";
        
        String mmStr = "";
        int minutes = timeInMilliseconds / (60 * 1000);
        if (durationText) {
            
            if (minutes % 60 < 10) {
                mmStr = "0";
            }
            
        }
        mmStr += String.valueOf(minutes % 60) + ":";
        
        String ssStr = "";
        // Seconds come from the remainder after whole minutes, so they stay in 0–59 whatever the
        // hour count.
        int seconds = (timeInMilliseconds - minutes * 60 * 1000) / 1000;
        if (seconds < 10)
            ssStr += "0";
        ssStr += seconds;
        
        return hhStr + mmStr + ssStr;
    }
    
    /**
     * Returns the content URI of the MediaStore row whose DATA column equals the absolute path of
     * the path field. If no row exists, a new one is inserted and its URI returned; the insert may
     * return null.
     */
    public Uri getRingtoneUri() {
        
        File file = new File(path);
        
        long songSize = file.length();
        // Used only to read the duration. If MediaPlayer.create returns null, the duration falls
        // back to 0; the player is released right after the read.
        MediaPlayer songPlayer = MediaPlayer.create(this, Uri.parse(path));
        long songDuration = songPlayer != null ? songPlayer.getDuration() : 0;
        if (songPlayer != null) {
            songPlayer.release();
        }
        
        String artist = "" + getResources().getText(R.string.artist_name);
        
        MediaInfo mediaInfo = new MediaInfo(this, path);
        
        String song_title = mediaInfo.title;
        
        Uri uri = null;
        
        String[] projection = {MediaStore.Audio.Media._ID};
        
        String[] selection = {file.getAbsolutePath()};
        
        String selectionQuery = MediaStore.Audio.Media.DATA + "=?";
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selectionQuery, selection, null);
        
        // When several rows share the path, the first one returned is used.
        if (c != null && c.getCount() >= 1) {
            
            c.moveToNext();
            long songId = c.getLong(0);
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        }
        
        else {
            // The new row takes its title from MediaInfo, its artist from a string resource, and
            // the file's size and duration, with a fixed MIME type.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song_title);
            values.put(MediaStore.MediaColumns.SIZE, songSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.DURATION, songDuration);
            // Each branch marks the row as exactly one of ringtone, notification or alarm, and not
            // as music. When ringtoneType matches none of them, no type flags are put.
            if (ringtoneType == "1") {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if (ringtoneType == "2") {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if (ringtoneType == "3") {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            
        }
        // The cursor is closed on both the lookup path and the insert path, and a null cursor
        // leads to the insert.
        if (c != null) {
            c.close();
        }
        return uri;
    }
    
    @Override
    public void onBackPressed() {
        
        // Back returns to HomeActivity and finishes this screen instead of popping the back stack.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        this.finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_songs_list);
        setTitle(Html.fromHtml("<font color='#29E348'>Music List</font>"));
        // initViews must run before loadSongs, because it sets context and the empty songs list
        // that loadSongs fills.
        initViews();
        
        loadSongs();
        adapter = new SongAdapter(context, songs);
        recyclerView.setAdapter(adapter);
        
        // Pull to refresh recreates the views, the list and the adapter from scratch, then clears
        // the refresh spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                
                adapter.notifyDataSetChanged();
                initViews();
                loadSongs();
                adapter = new SongAdapter(context, songs);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
            }
        });
        
        adView = findViewById(R.id.songlist_bottom_AdView);
        
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     // The ad area and the player panel share the bottom of the
                                     // screen, so the loaded ad is shown only while nothing is
                                     // playing.
                                     if (!musicService.isPlaying()) {
                                         bottomLayout.setVisibility(View.VISIBLE);
                                     }

                                     else {
                                        if (!musicService.isPlaying()) {
                                            return;
                                        }
                                        else {
                                            bottomLayout.setVisibility(View.GONE);
                                        }
                                     }
                                 }
                             });
        
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; progress set from code arrives with fromUser false.
                // Each step is updateDelay ms, so progress 1500 at the default of 10 seeks to
                // 15,000 ms.
                if (musicService.hasMediaPlayer()) {
                    if (fromUser) {
                        musicService.mediaPlayer.seekTo(progress * updateDelay);
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            
            }
        });
        
        // The onSwipeUp callback of the gesture listener stops playback and hides the panel.
        playerLayout.setOnTouchListener(new GestureNavigator(SongsListActivity.this) {
            @Override
            public void onSwipeUp() {
                stopAndHide();
            }
        });
    }
    
    /**
     * Each call replaces songs with a new empty list and creates a new Handler, and it rebinds
     * every view and button listener.
     */
    public final void initViews() {
        context = this;
        songs = new ArrayList<>();
        
        handler = new Handler();
        
        recyclerView = findViewById(R.id.song_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh = findViewById(R.id.refreshlayout);
        playerLayout = findViewById(R.id.player_layout);
        bottomLayout = findViewById(R.id.layout_songlist_bottom_admob);
        
        nextButton = findViewById(R.id.btn_media_next);
        playButton = findViewById(R.id.btn_media_play);
        pauseButton = findViewById(R.id.btn_media_push);
        stopButton = findViewById(R.id.btn_media_stop);
        previousButton = findViewById(R.id.btn_media_previous);
        
        nextButton.setOnClickListener(nextListener);
        playButton.setOnClickListener(playListener);
        pauseButton.setOnClickListener(pauseListener);
        stopButton.setOnClickListener(stopListener);
        previousButton.setOnClickListener(previousListener);
        
        Animation apear = AnimationUtils.loadAnimation(this, R.anim.marquee);
        
        songNameText = findViewById(R.id.songname_txt);
        runningTimeText = findViewById(R.id.running_time_text);
        totalTimeText = findViewById(R.id.total_time_text);
        seekBar = findViewById(R.id.ruuning_seekbar);
        // The seek bar is set not clickable; the progress listener registered in onCreate still
        // handles drags.
        seekBar.setClickable(false);
    }
    
    public final void loadSongs() {
        ContentResolver songResolver = context.getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        
        // Keeps rows flagged as music and drops any file under the RingtoneMakers folder of
        // external storage, sorted by album name.
        String whereCondition = MediaStore.Audio.Media.IS_MUSIC +" !=" +0;
        String newWhereCondition = whereCondition + " AND " +MediaStore.Audio.Media.DATA +" NOT LIKE  " + "'" +Environment.getExternalStorageDirectory().getPath()+"/RingtoneMakers/%'";
        
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION};
        
        Cursor songCursor = songResolver.query(songUri, projection,
                newWhereCondition,
                null,
                MediaStore.Audio.Media.ALBUM + " ASC");
        
        if (songCursor != null && songCursor.getCount() > 0) {
            
            while (songCursor.moveToNext()) {
                
                String albumId = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String path = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String songDuration = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                
                String duration = "0";
                
                // When the duration is missing or not an integer, parseInt throws
                // NumberFormatException and the row shows "0".
                try {
                    
                    duration = formatTime(Integer.parseInt(songDuration), true);
                }
                catch (NumberFormatException ignored) {
                }
                
                lastSong = new SongModel(Long.parseLong(albumId), path, title, album, duration);
                songs.add(lastSong);
                
            }
        }
        if (songCursor != null) {
            songCursor.close();
        }
    }
    
    @Override
    public void onDestroy() {
        // Removes any pending progress update and gives up audio focus when the screen is
        // destroyed.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // songs is already filled by onCreate when onStart runs, so the service receives the
        // current list as an extra. BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent(this, MusicPlayerServices.class);
        intent.putParcelableArrayListExtra("songListModelArrayList", songs);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(playbackReceiver, new IntentFilter("Music"));
    }
    
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            
            // The binder is cast to the service's own binder type, so this connection works only
            // with that local service.
            MusicPlayerServices.ServiceBinder binder = (MusicPlayerServices.ServiceBinder) service;
            musicService = binder.getService();
            position = musicService.position;
            isBound = true;
            // While the screen is bound, the foreground notification is removed and notification
            // playback is switched off. onStop switches it back on through startService.
            musicService.stopForeground(true);
            musicService.notificationPlay = false;
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                
                // When the service is already playing, for example on return to this screen, the
                // panel is restored and progress updates restart.
                if (musicService.isPlaying() && isBound) {
                    
                    playerLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    
                    progressRunnable = new SongsProgressUpdater(SongsListActivity.this);
                    handler.postDelayed(progressRunnable, updateDelay);
                }
            }
        }
        
        // Does nothing, so isBound stays true after an unexpected disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }
    };
    
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only the two transient-loss cases act. Both pause the track, drop the foreground
            // notification and show the play button; other focus changes pass through the switch
            // unchanged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (musicService.hasMediaPlayer()) {
                        if (musicService.isPlaying()) {
                            
                            musicService.pausePlayback();
                            musicService.stopForeground(true);
                            pauseButton.setVisibility(View.GONE);
                            stopButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (musicService.hasMediaPlayer()) {
                        if (musicService.isPlaying()) {
                            
                            musicService.pausePlayback();
                            musicService.stopForeground(true);
                            pauseButton.setVisibility(View.GONE);
                            stopButton.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                
            }
        }
    };
    
    @Override
    public void onStop() {
        
        // The order matters here. The service is started before it is unbound below, so a track
        // that is still playing keeps going as a started service with its notification after the
        // last binding drops.
        // musicService is null when the screen stops before the service first connected.
        if (!songs.isEmpty() && musicService != null) {
            if (musicService.hasMediaPlayer()) {
                if (musicService.isPlaying()) {
                    hidePlayerOnDone();
                    Intent intent = new Intent(this, MusicPlayerServices.class);
                    intent.putExtra("setNotificationPlay", true);
                    intent.setAction("royal.thakor.ringtonemaker.player.main");
                    startService(intent);
                }
            }
        }
        if (isBound) {
            
            unbindService(serviceConnection);
            isBound = false;
        }
        // The receiver is removed while the screen is stopped and registered again in onStart.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(playbackReceiver);
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            
        }
        
        // super.onStop is called last, after the service hand-off and cleanup.
        super.onStop();
    }
    
    public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
        // Owning activity, used by the row listeners
        public final SongsListActivity activity = SongsListActivity.this;
        /**
         * In onCreate and on refresh this is the activity's own songs list, so the rows and playAt
         * read the same list.
         */
        public ArrayList<SongModel> songs;
        public Context context;
        
        public class SongViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView albumView;
            public TextView artistView;
            public LinearLayout optionLayout;
            public ImageView icon, playButton, optionButton;
            
            public SongViewHolder(View songRow) {
                super(songRow);
                titleView = songRow.findViewById(R.id.row_title);
                albumView = songRow.findViewById(R.id.row_album);
                artistView = songRow.findViewById(R.id.row_artist);
                optionLayout = songRow.findViewById(R.id.song_layouts);
                icon = songRow.findViewById(R.id.row_icon);
                playButton = songRow.findViewById(R.id.play_btn);
                optionButton = songRow.findViewById(R.id.option_btn);
            }
        }
        
        public SongAdapter(Context context, ArrayList<SongModel> songModels) {
            songs = songModels;
            this.context = context;
        }
        
        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to parent; the RecyclerView attaches them
            // itself.
            View songRow = LayoutInflater.from(context).inflate(R.layout.song_list_adapter, parent, false);
            return new SongViewHolder(songRow);
        }
        
        @Override
        public void onBindViewHolder(SongViewHolder holder, final int position) {
            SongModel currSong = songs.get(position);
            holder.titleView.setText(currSong.title);
            holder.albumView.setText(currSong.album);
            // The artist view shows the formatted duration string from the model.
            holder.artistView.setText(currSong.duration);
            long currentId = currSong.albumId;
            Uri uri = Uri.parse("content://media/external/audio/albumart");
            // Album art is loaded from the media albumart URI with the album id appended. Glide
            // shows the app placeholder until the image loads or when it does not.
            Uri albumArtUri = ContentUris.withAppendedId(uri, currentId);
            Glide.with(context).load(albumArtUri).placeholder(R.drawable.music_logo_title)
                    .centerCrop()
                    .into(holder.icon);
            // Each row listener gets this adapter and the bound position; the two menu listeners
            // also get the holder and the song model.
            holder.icon.setOnClickListener(new SongItemClickListener(this, position));
            holder.optionLayout.setOnClickListener(new SongItemTapListener(this, position));
            holder.playButton.setOnClickListener(new SongPlayMenuClickListener(this, holder, currSong, position));
            holder.optionButton.setOnClickListener(new SongEditMenuClickListener(this, holder, currSong));
        }
        
        @Override
        public int getItemCount() {
            // The count follows the list this adapter was given, so rows added to the list appear
            // only after the adapter is notified.
            return songs.size();
        }
    }
    
    /**
     * Pauses only when a track is actually playing, and then switches the panel to show just the
     * play button.
     */
    public void pausePlayer() {
        if (musicService.hasMediaPlayer()) {
            if (musicService.isPlaying()) {
                musicService.pausePlayback();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
        }
    }
}
