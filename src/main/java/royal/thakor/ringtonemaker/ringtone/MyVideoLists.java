/*
 * Lists the videos the MediaStore reports under the RingtoneMakers folder of external storage and
 * plays a chosen one in a player panel on the same screen that slides in and out. loadVideos fills
 * videoItems and VideoListAdapter binds rows from that list. A row tap or the play menu calls
 * playVideo and sets currentIndex, and next and previous step from that index with wrap-around.
 * The static helpers playVideo, hidePlayer and slideOutPlayer work on this activity's public view
 * fields, so initViews must have run before any of them. Playback is coordinated with audio focus,
 * the music service and the bottom banner ad, and stopping or destroying the activity stops the
 * video.
 */
package royal.thakor.ringtonemaker.ringtone;

import android.content.ContentResolver;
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
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ringtone.callbacks.VideoCompletionListener;
import app.ringtone.callbacks.VideoProgressUpdater;
import app.settings.GestureNavigator;
import app.settings.MediaInfo;
import app.video.player.VideoItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.video.VideoEditActivity;

public class MyVideoLists extends AppCompatActivity {
    public Context context;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public VideoListAdapter adapter;
    /**
     * Position in videoItems of the video in the player; set by row taps and the play menu, then
     * moved by next and previous.
     */
    public int currentIndex;
    public VideoItem currentItem;
    public VideoView videoView;
    /**
     * Holds VideoItem entries from loadVideos, cast back to VideoItem when read; initViews swaps
     * in a new empty list, so the adapter must be rebuilt afterwards to see the new contents.
     */
    public ArrayList<Object> videoItems = new ArrayList<>();
    public Handler handler;
    public Runnable progressRunnable;
    public TextView nameText;
    public SeekBar progressSeekBar;
    public TextView totalTimeText;
    public TextView runningTimeText;
    /**
     * Milliseconds per seek bar step and the delay before the first progress update; with 10,
     * progress 500 seeks to 5000 ms.
     */
    public int updateInterval = 10;
    public ImageButton nextButton;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public ImageButton stopButton;
    public ImageButton previousButton;
    public ImageButton closeButton;
    public LinearLayout playerLayout;
    public LinearLayout adLayout;
    public AdView adView;
    /**
     * Reacts only to a transient loss where ducking is allowed, by pausing and showing the play
     * button; every other focus change is ignored.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener =  new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){

                if(videoView != null && videoView.isPlaying()){

                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Advances with wrap-around: with 3 items, index 2 becomes 3, which is reset to 0. With one
     * item or none, there is nothing to step to, so the player is hidden instead.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Check for null
            if(videoView != null) {

                //Check list size
                if(videoItems.size() > 1){

                    //Increment currentIndex
                    currentIndex = currentIndex + 1;


                    //Reached end of list? A refresh may have left fewer items than the index.
                    if(currentIndex >= videoItems.size()){

                        //Set index to beginning
                        currentIndex = 0;
                    }

                    //Call video playing method
                    VideoItem video = (VideoItem) videoItems.get(currentIndex);
                    playVideo(MyVideoLists.this,video.path);

                }//end of nested if
                else{

                    //Hide the player
                    hidePlayer(MyVideoLists.this);

                }

            }

        }
    };

    /**
     * The buttons switch to the playing state even when videoView is null.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(videoView != null) {
                videoView.start();
            }
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(videoView != null && videoView.isPlaying()){

                videoView.pause();

                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs the slide-out animation, then hidePlayer stops playback and hides the panel; close and
     * video completion use the same pair.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            slideOutPlayer(MyVideoLists.this,MyVideoLists.this);
            hidePlayer(MyVideoLists.this);
        }
    };

    /**
     * Steps back with wrap-around: with 3 items, index 0 becomes -1 and is set to 2. An index left
     * past the end by a refresh also lands on the last item.
     */
    public View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Check for null
            if(videoView != null) {

                //Check list size
                if(videoItems.size() > 1){

                    //Decrement currentIndex
                    currentIndex = currentIndex - 1;


                    //Moved before start of list, or past an end that a refresh moved?
                    if(currentIndex == -1 || currentIndex >= videoItems.size()){

                        //Set index to end
                        currentIndex = videoItems.size() - 1;
                    }

                    //Call video playing method
                    VideoItem video = (VideoItem) videoItems.get(currentIndex);
                    playVideo(MyVideoLists.this,video.path);

                }//end of nested if
                else{

                    //Hide the player
                    hidePlayer(MyVideoLists.this);

                }
            }
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideOutPlayer(MyVideoLists.this,MyVideoLists.this);
            hidePlayer(MyVideoLists.this);
        }
    };

    /**
     * Back always opens HomeActivity and finishes this screen rather than returning to whatever
     * was below it.
     */
    @Override
    public void onBackPressed() {
        Intent home_intent = new Intent(this,HomeActivity.class);
        startActivity(home_intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_list);

        setTitle(Html.fromHtml("<font color='#29E348'>MyVideo List</font>"));

        // initViews must come first: it sets context and creates the empty list that loadVideos
        // reads and fills, and the adapter is built only after the list is filled.
        initViews();
        loadVideos();
        adapter = new VideoListAdapter(context, videoItems);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // A refresh stops any video, builds a new list through initViews and loadVideos so rows
        // are not duplicated, and binds a new adapter to that list before ending the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (videoView.isPlaying())
                {
                    hidePlayer(MyVideoLists.this);
                }

                adapter.notifyDataSetChanged();
                initViews();
                loadVideos();
                adapter = new VideoListAdapter(context, videoItems);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            }
        });

        ///Admob
        adView = (AdView) findViewById(R.id.video_bottom_list_AdView);
        // The banner layout is made visible only if no video is playing when the ad arrives.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!videoView.isPlaying())
                {
                    adLayout.setVisibility(View.VISIBLE);
                }
                else
                    {
                    if (!videoView.isPlaying()) {
                        return;
                    }
                    adLayout.setVisibility(View.GONE);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Only drags by the user seek the video, so progress set from code does not move playback.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(videoView != null) {

                    if(fromUser) {
                        //New progress amount will multiply updateInterval and skip to new video position
                        videoView.seekTo(progress * updateInterval);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                //Not needed
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                //Not needed
            }
        });

        ///Fling Sensing On the PlayerLayout
        playerLayout.setOnTouchListener(new GestureNavigator(this) {
            @Override
            public void onSwipeUp() {
                hidePlayer(MyVideoLists.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stopping the player first ends playback before the ads are destroyed and audio focus is
        // given back.
        stopPlayer();
        // Any AdView kept in the list is destroyed; entries of other types are skipped.
        for (Object item : videoItems) {
            if (item instanceof AdView) {
                ((AdView) item).destroy();
            }

        }
        adView.destroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        stopPlayer();
        super.onStop();
    }

    /**
     * Acts only while a video plays; it hides the panel at once, without the slide-out animation
     * that hidePlayer runs.
     */
    public synchronized void stopPlayer() {

        if(videoView != null && videoView.isPlaying()){

            videoView.stopPlayback();
            playerLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        // Also called on each refresh, so every view lookup and listener below is redone and
        // videoItems is replaced with a new empty list.
        context = this;
        videoItems = new ArrayList<>();
        handler = new Handler();

        recyclerView = (RecyclerView) findViewById(R.id.video_lists);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);

        videoView = findViewById(R.id.videostream);
        // playVideo later replaces this listener with a VideoCompletionListener, so this one
        // applies only until the first video starts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                slideOutPlayer(MyVideoLists.this,MyVideoLists.this);
                hidePlayer(MyVideoLists.this);
            }
        });
        adLayout = (LinearLayout) findViewById(R.id.layout_video_bottom_list_admob);
        playerLayout = (LinearLayout) findViewById(R.id.myvideo_player_layout);

        nextButton = (ImageButton)findViewById(R.id.btn_media_next);
        nextButton.setOnClickListener(nextClickListener);

        playButton = (ImageButton)findViewById(R.id.btn_media_play);
        playButton.setOnClickListener(playClickListener);

        pauseButton = (ImageButton)findViewById(R.id.btn_media_push);
        pauseButton.setOnClickListener(pauseClickListener);

        stopButton = (ImageButton)findViewById(R.id.btn_media_stop);
        stopButton.setOnClickListener(stopClickListener);

        previousButton = (ImageButton)findViewById(R.id.btn_media_previous);
        previousButton.setOnClickListener(previousClickListener);

        closeButton = (ImageButton)findViewById(R.id.btn_media_close);
        closeButton.setOnClickListener(closeClickListener);

        AnimationUtils.loadAnimation(this, R.anim.marquee);
        nameText = (TextView)findViewById(R.id.myvideo_name_txt);

        totalTimeText = (TextView)findViewById(R.id.total_time_text);
        runningTimeText = (TextView)findViewById(R.id.running_time_text);
        progressSeekBar = (SeekBar)findViewById(R.id.ruuning_seekbar);
        // Taps on the bar do not seek; the seek bar listener in onCreate seeks only on drags by
        // the user.
        progressSeekBar.setClickable(false);

    }

    /**
     * Appends to videoItems rather than replacing it, so the list must be emptied first, as
     * initViews does.
     */
    public final void loadVideos() {
        ContentResolver contentResolver = context.getContentResolver();
        // Keeps rows with a nonzero size whose file path lies under the RingtoneMakers folder of
        // external storage; rows come newest first by DATE_TAKEN.
        String searchQuery = MediaStore.Video.Media.SIZE + " !=0 AND " + MediaStore.Video.Media.DATA + " LIKE  '"+Environment.getExternalStorageDirectory().getPath()+ "/RingtoneMakers/%'";
        String ORDER_BY =   MediaStore.Video.Media.DATE_TAKEN+" DESC";
        String[] projection = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.DISPLAY_NAME,MediaStore.Video.VideoColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATE_ADDED};
        Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,searchQuery, null,ORDER_BY);
        // A null cursor or one with no rows leaves the list unchanged.
        if (videoCursor != null && videoCursor.getCount() > 0) {
            while (videoCursor.moveToNext()) {
                String id = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                String name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                String size_str = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                String size = "0";
                try {
                    // A size above Integer.MAX_VALUE or a null column fails the parse and leaves
                    // the size text "0"; the duration below behaves the same way.
                    long size_int = Integer.parseInt(size_str);
                    size = formatSize(size_int);
                } catch (NumberFormatException e) {
                }
                String duration_str = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.DURATION));
                String duration = "0";
                try {
                    int duration_int = Integer.parseInt(duration_str);
                    duration = formatTime(duration_int, true);
                } catch (NumberFormatException e) {
                }
                // An id that is not a number would throw here, since this parse is not caught.
                currentItem = new VideoItem(Long.parseLong(id), path, name,size,duration);
                videoItems.add(currentItem);
            }
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
    }

    /**
     * Binds each VideoItem to a row and wires the row's play, play-menu and edit-menu actions back
     * to the enclosing activity.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public ArrayList<Object> videoItems;
        // Owning activity, used by the play option menu listeners
        public final MyVideoLists videoLists = MyVideoLists.this;

        public VideoListAdapter(Context context,ArrayList<Object> videoItems) {
            // Keeps the caller's list itself, so it sees later additions to it, but not a list
            // that initViews replaces.
            this.videoItems = videoItems;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return videoItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_adapter,parent, false);
            VideoRowHolder holder = new VideoRowHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRowHolder videoRowHolder = (VideoRowHolder) holder;
            VideoItem item = (VideoItem) videoItems.get(position);
            videoRowHolder.titleText.setText(item.name);
            videoRowHolder.sizeText.setText(item.size);
            videoRowHolder.durationText.setText(item.duration);
            // Glide loads a frame from the video file path into the thumbnail, showing the
            // placeholder until then.
            Glide.with(context).load(item.path).placeholder(R.drawable.video_thumbnail).centerCrop().into(videoRowHolder.thumbnail);
            videoRowHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous step from this row, as after a row tap.
                    playVideo(MyVideoLists.this, item.path);
                    // position is the one captured when this row was bound; the row tap below sets
                    // it the same way.
                    currentIndex = position;
                }
            });
            videoRowHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(MyVideoLists.this, item.path);
                    currentIndex = position;
                }
            });
            // The listener keeps the adapter, holder and item so its popup can play or share this
            // row's video.
            videoRowHolder.playOptionButton.setOnClickListener(new PlayOptionClickListener(this,videoRowHolder,item));
            videoRowHolder.editOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                    popup.inflate(R.menu.video_list_edit_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent;
                            switch (menuItem.getItemId()) {
                                case R.id.video_list_videotompthree:
                                    intent = new Intent(MyVideoLists.this, VideoEditActivity.class);
                                    intent.putExtra("videofilename", item.path);
                                    // userChoice tells VideoEditActivity which action was picked:
                                    // 1 for video_list_videotompthree, 2 for
                                    // video_list_videotrimmpfour. Each case then finishes this
                                    // activity.
                                    intent.putExtra("userChoice", 1);
                                    startActivity(intent);
                                    finish();
                                    return false;
                                case R.id.video_list_videotrimmpfour:
                                    intent = new Intent(MyVideoLists.this, VideoEditActivity.class);
                                    intent.putExtra("videofilename", item.path);
                                    intent.putExtra("userChoice", 2);
                                    startActivity(intent);
                                    finish();
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();//showing popup menu
                }
            });

        }

        public class VideoRowHolder extends RecyclerView.ViewHolder{
            public LinearLayout rowLayout;
            public TextView titleText;
            public TextView sizeText;
            public TextView durationText;
            public ImageView thumbnail;
            public ImageView playOptionButton;
            public ImageView editOptionButton;

            public VideoRowHolder(View itemView) {
                super(itemView);
                titleText = (TextView)itemView.findViewById(R.id.video_row_title);
                durationText = (TextView)itemView.findViewById(R.id.video_row_duration);
                sizeText = (TextView)itemView.findViewById(R.id.video_row_size);
                rowLayout = (LinearLayout)itemView.findViewById(R.id.video_layouts);
                thumbnail = (ImageView)itemView.findViewById(R.id.video_row_icon);
                playOptionButton = (ImageView)itemView.findViewById(R.id.play_option_btn);
                editOptionButton= (ImageView)itemView.findViewById(R.id.edit_option_btn);
            }
        }
    }

    /**
     * Turns a byte count into text with one decimal and a decimal unit, stepping down by 1000 per
     * unit. Example: 1,500,000 is not under 999950, is divided to 1500, and gives "1.5 MB".
     */
    public String formatSize(long size) {
        String suffix = null;
        String sign = "";
        sign = (size < 0) ? "-" : "";
        long originalSize = size;
        // Long.MIN_VALUE has no positive counterpart, so Long.MAX_VALUE is used in its place; the
        // sign was saved above.
        size = (size == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(size);
        // Under 1000 the original value is printed as-is, so a negative count such as -5 gives "-5
        // B".
        if (size < 1000) {
            suffix = originalSize + " B";
        }
        else if (size < 999950) {
            // The bound is 999950 rather than 1,000,000 so rounding never prints "1000.0 kB":
            // 999,949 gives "999.9 kB", while 999,950 becomes 999 and then "1.0 MB".
            double fvalue = size;
            suffix = String.format("%s%.1f kB",sign,(fvalue / 1000));
        } else if ((size /= 1000) < 999950) {
            double fvalue = size;

            suffix = String.format("%s%.1f MB",sign,(fvalue / 1000));
        } else if ((size /= 1000) < 999950) {
            double fvalue = size;

            suffix = String.format("%s%.1f GB",sign,(fvalue / 1000));
        } else if ((size /= 1000) < 999950) {
            double fvalue = size;

            suffix = String.format("%s%.1f TB",sign,(fvalue / 1000));
        } else if ((size /= 1000) < 999950) {
            double fvalue = size;

            suffix = String.format("%s%.1f PB",sign,(fvalue / 1000));
        } else {
            // The remaining value is divided by a million in total, leaving exabytes.
            double fvalue = size / 1000.0;

            suffix = String.format("%s%.1f EB",sign,(fvalue / 1000));
        }
        return(suffix);
    }

    /**
     * Playback is stopped and the panel hidden at once, while the slide-out animation plays on it;
     * the buttons are all hidden, so the panel opens next time through playVideo.
     */
    public static void hidePlayer(MyVideoLists myVideoLists) {
        myVideoLists.videoView.stopPlayback();
        Animation slideOutAnimation  = AnimationUtils.loadAnimation(myVideoLists, R.anim.out_slide_anim);
        myVideoLists.playerLayout.startAnimation(slideOutAnimation);
        myVideoLists.playButton.setVisibility(View.GONE);
        myVideoLists.pauseButton.setVisibility(View.GONE);
        myVideoLists.stopButton.setVisibility(View.GONE);
        myVideoLists.playerLayout.setVisibility(View.GONE);
    }

    /**
     * Only animates; the panel stays visible until hidePlayer or stopPlayer hides it.
     */
    public static void slideOutPlayer(MyVideoLists myVideoLists, Context context) {
        Animation slideOutAnimation  = AnimationUtils.loadAnimation(context, R.anim.out_slide_anim);
        myVideoLists.playerLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Stops the music service, shows the panel with the title, requests audio focus and, only when
     * focus is granted, loads and starts the video, shows the pause and stop buttons and starts
     * progress updates.
     */
    public static void playVideo(MyVideoLists myVideoLists,String path) {

        Boolean focusGranted = false;

        ///For we need to stop the MusicPlayService
        myVideoLists.stopService(new Intent(myVideoLists, MusicPlayerServices.class));

        // The panel is shown before the focus request, so if focus is refused it stays visible
        // with nothing playing and its buttons unchanged.
        myVideoLists.playerLayout.setVisibility(View.VISIBLE);

        // The slide-in runs only when nothing is playing, so switching from one playing video to
        // another does not replay it.
        if (!myVideoLists.videoView.isPlaying()) {
            if (myVideoLists.videoView != null) {
                Animation slideInAnimation = AnimationUtils.loadAnimation(myVideoLists.getApplicationContext(), R.anim.in_slide_anim);
                myVideoLists.playerLayout.startAnimation(slideInAnimation);
            }
        }

        MediaInfo mediaInfo = new MediaInfo(myVideoLists,path);
        String VideoTitle = mediaInfo.title;
        myVideoLists.nameText.setText(VideoTitle);
        // Pausing the current video before requesting focus keeps two sources from sounding while
        // the new one loads.
        if (myVideoLists.videoView.isPlaying()) {
            myVideoLists.videoView.pause();
        }

        AudioManager am = (AudioManager) myVideoLists.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream; the same listener is given back in
        // onDestroy.
        int result = am.requestAudioFocus(myVideoLists.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusGranted = true;
        }
        if (focusGranted ) {
                //Play video
                try
                {
                    //Set the video source
                    myVideoLists.videoView.setVideoURI(Uri.parse(path));
                    //Then play the video
                    myVideoLists.videoView.start();
                }catch (Exception e)
                {
                    // A failure to load or start is only printed, and the buttons below still
                    // switch to the playing state.
                    e.printStackTrace();
                }


            myVideoLists.playButton.setVisibility(View.GONE);
            myVideoLists.pauseButton.setVisibility(View.VISIBLE);
            myVideoLists.stopButton.setVisibility(View.VISIBLE);

            //Start progress counter
            myVideoLists.progressRunnable = new VideoProgressUpdater(myVideoLists);
            // The first progress update runs after updateInterval milliseconds; what follows is up
            // to VideoProgressUpdater.
            myVideoLists.handler.postDelayed(myVideoLists.progressRunnable, myVideoLists.updateInterval);
            // Replaces the completion listener set in initViews for every later video.
            myVideoLists.videoView.setOnCompletionListener(new VideoCompletionListener(myVideoLists));
        }
    }

    /**
     * Takes milliseconds. Example: 3,725,000 gives hours 1 and minutes 62,
     * the remainder 5000 gives seconds 5, and 62 % 60 = 2, so the result is "01:02:05". Seconds
     * are always two digits; padWithZero affects only hours and minutes. Unpadded, the same input
     * gives "1:2:05".
     */
    public static String formatTime(int millis,boolean padWithZero) {

        int hours = millis / (60*60*1000);
        int minutes = millis / (60* 1000);

        // Removing all whole minutes leaves under 60,000 ms, so seconds stays between 0 and 59.
        millis = millis - (minutes * 60 * 1000);

        int seconds = millis / 1000;

        String hoursString = "";
        String minutesString = "";
        String secondsString = "";

        if(padWithZero && hours < 10){
            hoursString = "0" + hours;
        }
        else{
            hoursString = hoursString + hours;
        }

        // Padding looks at minutes % 60, the value actually printed, not the total minute count.
        if(padWithZero && minutes % 60 < 10){
            minutesString = "0";
        }

        if(seconds < 10){
            secondsString = "0" + seconds;
        }
        else{
            secondsString = secondsString + seconds;
        }
        // Built after the seconds, but still placed before them in the returned text.
        minutesString = minutesString + minutes % 60 + ":";

        return hoursString + ":" + minutesString + secondsString;

    }
}
