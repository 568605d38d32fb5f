/*
 * Lists the device's videos from the media store in a RecyclerView and plays a chosen one in a
 * slide-in panel with play, pause, stop, next, previous and close controls. onCreate calls
 * initViews to bind views and reset shared state, then loadVideos fills the shared videos list
 * that VideoAdapter displays. A swipe-to-refresh repeats that sequence with a new adapter. Row
 * taps and the play menu go through playVideo, which stops the music service, takes audio focus,
 * starts the VideoView and records currentIndex so next and previous can step through the list.
 * The edit menu hands a video's path to VideoEditActivity, the share menu sends its content URI,
 * and the banner ad is shown only while no video plays.
 */
package royal.thakor.ringtonemaker.video;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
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
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.settings.GestureNavigator;
import app.settings.MediaInfo;
import app.video.player.PlaybackCompletionListener;
import app.video.player.ProgressUpdater;
import app.video.player.VideoItem;

import java.util.ArrayList;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;

public class VideoListActivity extends AppCompatActivity {
    public ImageButton playButton, stopButton, closeButton, pauseButton, nextButton, previousButton;
    public LinearLayout playerLayout, adLayout;
    public SeekBar seekBar;
    /**
     * Position in videos of the item last started from the list. It is set by row taps and the
     * play menu, and moved by next and previous. A refresh does not reset it.
     */
    public int currentIndex;
    public TextView nameText, totalTimeText, runningTimeText;
    /**
     * Written by loadVideos for each row, so after a load it holds the last item read.
     */
    public VideoItem currentVideo;
    public SwipeRefreshLayout refreshLayout;
    public VideoView videoView;
    public RecyclerView recyclerView;
    public AdView adView;
    public VideoAdapter adapter;
    public Context context;
    /**
     * Declared as Object so entries can be tested for AdView in onDestroy, but loadVideos only
     * adds VideoItem entries, and the adapter and next and previous cast them to VideoItem.
     */
    public ArrayList<Object> videos = new ArrayList<>();
    public Handler handler;
    public Runnable progressUpdater;
    /**
     * Used in two ways: as the delay in milliseconds before the first progress update, and as the
     * number of milliseconds per seek bar unit when the user seeks.
     */
    public int updateInterval = 10;
    /**
     * Reacts only to a transient loss that allows ducking. It pauses the video and shows the play
     * button. All other focus changes, including a full loss, leave playback as it is.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Stops playback and hides the panel and its three buttons. The slide-out animation is started
     * before the layout is set to GONE, so the hide is animated.
     */
    public static void hidePlayer(VideoListActivity activity) {
        activity.videoView.stopPlayback();

        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.out_slide_anim);
        activity.playerLayout.startAnimation(slideOut);

        activity.playButton.setVisibility(View.GONE);
        activity.pauseButton.setVisibility(View.GONE);
        activity.stopButton.setVisibility(View.GONE);
        activity.playerLayout.setVisibility(View.GONE);
    }

    /**
     * Only starts the slide-out animation. Visibility and playback are left to the caller, which
     * in this file is always followed by hidePlayer.
     */
    public static void slideOut(VideoListActivity activity, Context context) {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.out_slide_anim);
        activity.playerLayout.startAnimation(slideOut);
    }

    public static void playVideo(VideoListActivity activity, String path) {
        // Stops the music player service first, so its audio does not overlap the video.
        activity.stopService(new Intent(activity, MusicPlayerServices.class));

        activity.playerLayout.setVisibility(View.VISIBLE);
        // The slide-in runs only when nothing is playing, so switching from one playing video to
        // another keeps the panel in place without animating it again.
        if (!activity.videoView.isPlaying() && activity.videoView != null) {
            Animation slideIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.in_slide_anim);
            activity.playerLayout.startAnimation(slideIn);
        }

        // The displayed name is the title that MediaInfo reports for the path, not the
        // DISPLAY_NAME read in loadVideos.
        MediaInfo mediaInfo = new MediaInfo(activity, path);
        String name = mediaInfo.title;

        activity.nameText.setText(name);

        if (activity.videoView.isPlaying()) {
            activity.videoView.pause();
        }

        // Playback starts only when focus is granted. Otherwise the panel shows the new name but
        // nothing plays.
        int result = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(activity.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // A bad URI or a start failure is only printed. The buttons below still switch to the
            // playing state.
            try {
                activity.videoView.setVideoURI(Uri.parse(path));
                activity.videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.playButton.setVisibility(View.GONE);
            activity.pauseButton.setVisibility(View.VISIBLE);
            activity.stopButton.setVisibility(View.VISIBLE);

            // A new updater is created and posted for each played video. The completion listener
            // set here replaces the one installed in initViews.
            activity.progressUpdater = new ProgressUpdater(activity);
            activity.handler.postDelayed(activity.progressUpdater, activity.updateInterval);
            activity.videoView.setOnCompletionListener(new PlaybackCompletionListener(activity));
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds. Hours are always printed, and the
     * flag only adds zero-padding to hours and minutes. Example: 3,725,000 ms gives hours 1,
     * minutes 62, seconds (3,725,000 − 3,720,000)/1000 = 5. That is "01:02:05" with the flag and
     * "1:2:05" without it. Minutes are taken mod 60 because the minutes value counts total
     * minutes.
     */
    public static String formatTime(int millis, boolean alwaysShowHours) {
        int hours = (millis) / (1000 * 60 * 60);
        int minutes = millis / (1000 * 60);
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String time = "";

        if (alwaysShowHours) {
            if (hours < 10) {
                time = "0";
            }
        }
        time = time + hours + ":";

        if (alwaysShowHours) {
            if (minutes % 60 < 10) {
                time = time + "0";
            }
        }
        time += minutes % 60 + ":";

        if (seconds < 10)
            time += "0";
        time += seconds;

        return time;
    }

    /**
     * Back always opens HomeActivity and closes this screen, rather than returning to whatever was
     * below it on the stack.
     */
    @Override
    public void onBackPressed() {
        this.startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_list);
        // The title is set from HTML so that it is drawn in the given color.
        setTitle(Html.fromHtml("<font color='#29E348'>Video List</font>"));
        // initViews must run before loadVideos, because loadVideos uses the context and videos
        // fields that initViews sets.
        this.initViews();
        loadVideos();

        // The adapter keeps the same list instance that loadVideos just filled, so it shows that
        // list's current contents.
        this.adapter = new VideoAdapter(context, videos);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(adapter);
        // Setup refresh listener which triggers new data loading
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A playing video is hidden first, because the list it was chosen from is about to
                // be replaced.
                if (videoView.isPlaying()) {
                    hidePlayer(VideoListActivity.this);
                }

                adapter.notifyDataSetChanged();

                // initViews creates a new empty videos list and rebinds every view and listener.
                // loadVideos then refills it. A new adapter is needed because the old one still
                // holds the previous list.
                initViews();
                loadVideos();

                adapter = new VideoAdapter(context, videos);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                // Ends the pull-to-refresh spinner once the reload, which runs on the main thread,
                // has finished.
                refreshLayout.setRefreshing(false);
            }
        });

        adView = findViewById(R.id.video_bottom_list_AdView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad bar becomes visible only if no video is playing when the ad arrives.
                // Otherwise it is kept hidden.
                if (!videoView.isPlaying()) {
                    adLayout.setVisibility(View.VISIBLE);
                } else if (videoView.isPlaying()) {
                    adLayout.setVisibility(View.GONE);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                // Only user drags seek. Progress set from code is ignored. Example: progress 500 ×
                // 10 seeks to 5,000 ms, or 5 seconds.
                if (videoView != null && byUser) {
                    videoView.seekTo(progress * updateInterval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The onSwipeUp override hides the player, so a swipe up on the panel dismisses it like
        // the close button.
        playerLayout.setOnTouchListener(new GestureNavigator(this) {
            @Override
            public void onSwipeUp() {
                VideoListActivity.hidePlayer(VideoListActivity.this);
            }
        });
    }

    /**
     * Resets the shared state, context, a new empty videos list and a new Handler, and then finds
     * every view and attaches its listener. Calling it again, as the refresh does, discards the
     * old list.
     */
    public final void initViews() {
        context = this;
        videos = new ArrayList<>();
        handler = new Handler();

        recyclerView = findViewById(R.id.video_lists);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = findViewById(R.id.refreshlayout);

        videoView = findViewById(R.id.videostream);
        // This listener applies only until playVideo sets its own completion listener.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                slideOut(VideoListActivity.this, VideoListActivity.this);
                hidePlayer(VideoListActivity.this);
            }
        });

        adLayout = findViewById(R.id.layout_video_bottom_list_admob);
        playerLayout = findViewById(R.id.myvideo_player_layout);

        nextButton = findViewById(R.id.btn_media_next);
        nextButton.setOnClickListener(nextClickListener);

        playButton = findViewById(R.id.btn_media_play);
        playButton.setOnClickListener(playClickListener);
        pauseButton = findViewById(R.id.btn_media_push);
        pauseButton.setOnClickListener(pauseClickListener);
        stopButton = findViewById(R.id.btn_media_stop);
        stopButton.setOnClickListener(stopClickListener);

        previousButton = findViewById(R.id.btn_media_previous);
        previousButton.setOnClickListener(previousClickListener);

        closeButton = findViewById(R.id.btn_media_close);
        closeButton.setOnClickListener(closeClickListener);

        AnimationUtils.loadAnimation(this, R.anim.marquee);

        nameText = findViewById(R.id.myvideo_name_txt);
        totalTimeText = findViewById(R.id.total_time_text);
        runningTimeText = findViewById(R.id.running_time_text);
        seekBar = findViewById(R.id.ruuning_seekbar);
        // The seek bar is made non-clickable. Changes still reach the listener in onCreate through
        // drags.
        seekBar.setClickable(false);
    }

    @Override
    public void onDestroy() {
        this.stopVideo();
        // Only entries that are AdView instances get destroy() called. VideoItem entries are skipped.
        for (Object adObj : videos) {
            if (adObj instanceof AdView) {
                ((AdView) adObj).destroy();
            }
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    /**
     * Stops the video whenever the activity leaves the screen, so on return the panel is hidden.
     */
    @Override
    public void onStop() {
        this.stopVideo();
        super.onStop();
    }

    /**
     * Acts only while a video is playing. A paused video keeps its panel and buttons as they are.
     * Synchronized on the activity.
     */
    public synchronized void stopVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();

            playerLayout.setVisibility(View.GONE);

            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the external video store for non-empty files, leaving out any path under the
     * RingtoneMakers folder of external storage. The trailing % in the LIKE pattern matches
     * everything below that folder. Results are sorted newest taken first. Each row becomes a
     * VideoItem with a formatted size and duration, appended to videos.
     */
    public final void loadVideos() {
        String excludedPath = Environment.getExternalStorageDirectory().getPath() + "/RingtoneMakers/%";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED},
                MediaStore.Video.Media.SIZE + " !=0" + " AND " + MediaStore.Video.Media.DATA + " NOT LIKE  '" + excludedPath + "'",
                null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC"
        );

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String convertedSize = "0";
                // A size that does not parse leaves the text "0".
                try {
                    convertedSize = formatSize(Long.parseLong(size));
                } catch (NumberFormatException e) {
                }

                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String convertedDuration = "0";
                // Duration goes through formatTime with padding. A missing or non-numeric value
                // keeps "0".
                try {
                    convertedDuration = formatTime(Integer.parseInt(duration), true);
                } catch (NumberFormatException e) {
                }

                currentVideo = new VideoItem(Long.parseLong(id), path, title, convertedSize, convertedDuration);
                videos.add(currentVideo);
            }
        }
        // Closed whether or not rows were found. A null cursor means there is nothing to read.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Decimal units of 1000. Each threshold is 999,950 rather than 1,000,000 so that a value that
     * would round to "1000.0" moves up a unit. For example, 999,960 bytes gives "1.0 MB", not
     * "1000.0 kB". Likewise, 1,536,000 bytes is not below 999,950, so it is divided once to 1,536
     * and printed as 1536/1e3 = "1.5 MB". Long.MIN_VALUE has no positive absolute value, so
     * Long.MAX_VALUE is used in its place. Number format follows the default locale.
     */
    public String formatSize(long bytes) {
        String sign = bytes < 0 ? "-" : "";
        double b = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        return b < 1000 ? bytes + " B"
                : b < 999_950 ? String.format("%s%.1f kB", sign, b / 1e3)
                : (b /= 1e3) < 999_950 ? String.format("%s%.1f MB", sign, b / 1e3)
                : (b /= 1e3) < 999_950 ? String.format("%s%.1f GB", sign, b / 1e3)
                : (b /= 1e3) < 999_950 ? String.format("%s%.1f TB", sign, b / 1e3)
                : (b /= 1e3) < 999_950 ? String.format("%s%.1f PB", sign, b / 1e3)
                : String.format("%s%.1f EB", sign, b / 1e6);
    }

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                // Moving forward wraps from the last item, or an index that a refresh left past the
                // end, to index 0. With one item or none, the player is closed instead.
                if (videos.size() > 1) {
                    // Pre-increment. Example: with 5 items at index 4, the index becomes 5 and
                    // wraps to 0.
                    if (++currentIndex >= videos.size()) {
                        currentIndex = 0;
                    }
                    VideoItem item = (VideoItem) videos.get(currentIndex);
                    playVideo(VideoListActivity.this, item.path);
                } else {
                    hidePlayer(VideoListActivity.this);
                }
            }
        }
    };
    /**
     * Resumes the current VideoView without asking for audio focus again. The buttons switch to
     * the playing state even if videoView is null.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                videoView.start();
            }
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Pausing when nothing plays does nothing, so the buttons stay as they were.
     */
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Stop and close act the same way. Both stop playback and hide the panel rather than
     * rewinding.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideOut(VideoListActivity.this, VideoListActivity.this);
            hidePlayer(VideoListActivity.this);
        }
    };

    public View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                if (videos.size() > 1) {
                    // Moving back wraps from index 0, or from past the end, to the last item. With
                    // one item or none, the player is closed instead.
                    if (--currentIndex == -1 || currentIndex >= videos.size()) {
                        currentIndex = videos.size() - 1;
                    }
                    VideoItem item = (VideoItem) videos.get(currentIndex);
                    playVideo(VideoListActivity.this, item.path);
                } else {
                    hidePlayer(VideoListActivity.this);
                }
            }
        }
    };
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideOut(VideoListActivity.this, VideoListActivity.this);
            hidePlayer(VideoListActivity.this);
        }
    };

    /**
     * Shows the VideoItem entries of a list it shares with the activity. Each row can start
     * playback, open a share menu or open an edit menu.
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Object> items;
        public Context context;

        public VideoAdapter(Context context, ArrayList<Object> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_adapter, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The cast assumes every entry is a VideoItem, as loadVideos produces.
            final VideoItem video = (VideoItem) this.items.get(position);
            viewHolder.titleView.setText(video.name);
            viewHolder.sizeView.setText(video.size);
            viewHolder.durationView.setText(video.duration);

            // Glide loads a frame from the file path as the thumbnail, showing the placeholder
            // until it is ready.
            Glide.with(this.context).load(video.path).placeholder(R.drawable.video_thumbnail).centerCrop().into(viewHolder.thumbnailView);

            viewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(VideoListActivity.this, video.path);
                    // The bound position is captured when the row is bound. It is the index that
                    // next and previous then step from.
                    currentIndex = position;
                }
            });
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(VideoListActivity.this, video.path);
                    // Set after playVideo so that next and previous continue from the tapped row,
                    // as for the thumbnail and the play menu.
                    currentIndex = position;
                }
            });
            viewHolder.playOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is anchored to this row's play option button.
                    PopupMenu popup = new PopupMenu(VideoListActivity.this.getApplicationContext(), viewHolder.playOptionButton);
                    popup.inflate(R.menu.video_list_play_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.video_list_play:
                                    playVideo(VideoListActivity.this, video.path);
                                    currentIndex = position;
                                    break;
                                case R.id.video_list_share:
                                    // A playing video is stopped before sharing.
                                    if (videoView != null && videoView.isPlaying()) {
                                        hidePlayer(VideoListActivity.this);
                                    }
                                    // The video's content URI, which the receiving app can open
                                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id);
                                    try {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        // The toast is shown as soon as the chooser opens, whether
                                        // or not the user completes the share. Failures to start
                                        // it are silently ignored.
                                        VideoListActivity.this.startActivity(Intent.createChooser(share, "Share File"));
                                        Toast.makeText(VideoListActivity.this, R.string.share_ringtone_success_message, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Returning false leaves the click unconsumed after the action has
                            // run.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            viewHolder.editOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(VideoListActivity.this.getApplicationContext(), v);
                    popup.inflate(R.menu.video_list_edit_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent in;
                            // Both edit items open VideoEditActivity with the video's path under
                            // "videofilename". The receiver tells them apart by "userChoice", 1 or
                            // 2. This activity then finishes, so returning from the editor does
                            // not come back to this list.
                            switch (item.getItemId()) {
                                case R.id.video_list_videotompthree:
                                    in = new Intent(VideoListActivity.this, VideoEditActivity.class);
                                    in.putExtra("videofilename", video.path);
                                    in.putExtra("userChoice", 1);
                                    VideoListActivity.this.startActivity(in);
                                    VideoListActivity.this.finish();
                                    break;
                                case R.id.video_list_videotrimmpfour:
                                    in = new Intent(VideoListActivity.this, VideoEditActivity.class);
                                    in.putExtra("videofilename", video.path);
                                    in.putExtra("userChoice", 2);
                                    VideoListActivity.this.startActivity(in);
                                    VideoListActivity.this.finish();
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView durationView;
            public TextView sizeView;
            public ImageView editOptionButton;
            public ImageView playOptionButton;
            public ImageView thumbnailView;
            public TextView titleView;
            public LinearLayout itemLayout;

            /**
             * Looks up each row view once per inflated row, so binding does not search the layout
             * again.
             */
            public ViewHolder(View view) {
                super(view);
                this.titleView = view.findViewById(R.id.video_row_title);
                this.durationView = view.findViewById(R.id.video_row_duration);
                this.sizeView = view.findViewById(R.id.video_row_size);
                this.itemLayout = view.findViewById(R.id.video_layouts);
                this.thumbnailView = view.findViewById(R.id.video_row_icon);
                this.playOptionButton = view.findViewById(R.id.play_option_btn);
                this.editOptionButton = view.findViewById(R.id.edit_option_btn);
            }
        }
    }
}
