/*
 * Plays a list of songs with MediaPlayer as a bound and started Android service, and keeps a
 * foreground media notification whose buttons drive playback. A screen binds to reach the service
 * object through ServiceBinder.getService, with the bind intent carrying the song list. playSong
 * and playFrom load a song by index, and a completion listener moves to the next song, wrapping to
 * the first, and announces the new index in a local "Music" broadcast. Notification buttons come
 * back as start intents handled by onStartCommand, which moves position, plays or pauses, and
 * redraws the notification through showNotification. The fields position, songs, mediaPlayer,
 * playIcon and paused are shared by these paths.
 */
package royal.thakor.ringtonemaker.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.song.callbacks.SongModel;

import java.io.IOException;
import java.util.ArrayList;

import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.song.SongsListActivity;

public class MusicPlayerServices extends Service {

    /**
     * Returned from onBind. Clients cast it to ServiceBinder and call getService to use the public
     * methods and fields directly.
     */
    public final Binder binder = new ServiceBinder();
    /**
     * Rebuilt on every showNotification call. It opens SongsListActivity when the notification
     * body is tapped.
     */
    public static PendingIntent contentIntent;
    public MediaPlayer mediaPlayer;
    public ArrayList<SongModel> songs;
    /**
     * Taken from the "setNotificationPlay" extra of the main action. The completion listener
     * redraws the notification after an automatic advance only when this is true.
     */
    public boolean notificationPlay;
    public String currentTitle;
    public SongModel currentSong;
    /**
     * Index into songs of the current song. Next and previous handling wrap it around at both ends
     * of the list.
     */
    public int position;
    /**
     * Drawable for the play/pause button: the pause icon while a song plays and the play icon
     * while it is paused.
     */
    public int playIcon;
    // Set by pausePlayback, cleared when a song is loaded or stopped
    public boolean paused;
    // Made with the first notification and released in onDestroy
    public MediaSessionCompat mediaSession;

    /**
     * Swaps in a fresh player for songs[position], starts it, and attaches a completion listener
     * to whichever player ends up in mediaPlayer. A null result from create makes start throw,
     * which lands in the catch.
     */
    public void playSong(int position) {
        this.position = position;
        SongModel song = songs.get(position);
        currentSong = song;
        try {
            // MediaPlayer.create returns a player that is already prepared, so start can follow at
            // once. It returns null when the source cannot be opened. The player of the song before
            // is let go first.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, Uri.parse(song.path));
            paused = false;
            mediaPlayer.start();
            currentTitle = currentSong.title;
        } catch (Exception e) {
            e.printStackTrace();
            // A song that can't be opened leaves an empty player, as onCreate does.
            mediaPlayer = new MediaPlayer();
        }
        // Set after the try so that the fallback empty player also gets a listener. Each new
        // player needs its own listener, because the previous player has been released.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reads the service's current player rather than the callback argument. After a
                // recursive playSong, these two can be different objects.
                if (!MusicPlayerServices.this.mediaPlayer.isPlaying()) {
                    // A list of one song has nowhere to advance. That case sends "done" and stops
                    // instead of replaying.
                    if (songs.size() > 1) {
                        MusicPlayerServices.this.position++;
                        // Wraps past the end, e.g. with 3 songs, index 2 becomes 3, which equals
                        // size, so playback returns to 0.
                        if (MusicPlayerServices.this.position == songs.size()) {
                            MusicPlayerServices.this.position = 0;
                        }
                        SongModel currentSong = songs.get(MusicPlayerServices.this.position);

                        // The recursive call replaces the player and registers a new listener on
                        // it, so automatic advancing keeps going song after song.
                        playSong(MusicPlayerServices.this.position);
                        currentTitle = currentSong.title;

                        // Lets the bound screen follow the automatic advance. It listens for
                        // action "Music" and reads the new index from the "position" extra.
                        Intent broadcast = new Intent("Music");
                        broadcast.putExtra("position", MusicPlayerServices.this.position);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);

                        if (notificationPlay) {
                            playIcon = android.R.drawable.ic_media_pause;
                            showNotification(android.R.drawable.ic_media_pause, MusicPlayerServices.this.position);
                        }
                    } else {
                        Intent broadcast = new Intent("Music");
                        // The "done" extra tells listeners that playback ended, instead of moving
                        // to another song.
                        broadcast.putExtra("done", "done");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                        stopPlayback();
                        // Passing true also removes the notification, not just the foreground
                        // status.
                        stopForeground(true);
                    }
                }
            }
        });
    }

    /**
     * Stops and resets a playing player before playSong releases it. The outer try also catches
     * what playSong's own try does not cover, such as an out-of-range songs.get.
     */
    public void playFrom(int position) {
        if (mediaPlayer.isPlaying()) {
            stopPlayback();
            mediaPlayer.reset();
        }
        try {
            playSong(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to false when the extra is absent. This value is only applied on the main
        // action.
        boolean setNotificationPlay = intent.getBooleanExtra("setNotificationPlay", false);
        // The previous, play, next and close actions arrive from the notification's
        // PendingIntents. The main action is sent to show the notification the first time.
        switch (intent.getAction()) {
            case "royal.thakor.ringtonemaker.player.main":
                notificationPlay = setNotificationPlay;
                playIcon = android.R.drawable.ic_media_pause;
                showNotification(android.R.drawable.ic_media_pause, position);
                break;
            case "royal.thakor.ringtonemaker.player.previous":
                if (mediaPlayer != null) {
                    if (songs.size() > 1) {
                        // Wraps before the start, e.g. with 4 songs, index 0 becomes -1 and then
                        // 3.
                        position--;
                        if (position == -1) {
                            position = songs.size() - 1;
                        }
                        playFrom(position);
                        playIcon = android.R.drawable.ic_media_pause;
                        showNotification(android.R.drawable.ic_media_pause, position);
                    } else {
                        stopPlayback();
                        stopForeground(true);
                    }
                }
                break;
            case "royal.thakor.ringtonemaker.player.play":
                // Toggles playback. After a pause the stored icon becomes the play icon, so the
                // button shows what the next tap will do.
                if (mediaPlayer.isPlaying()) {
                    playIcon = android.R.drawable.ic_media_play;
                    pausePlayback();
                } else {
                    playIcon = android.R.drawable.ic_media_pause;
                    // Resumes from the paused point. The paused flag stays true here, which is why
                    // isPaused also checks isPlaying.
                    mediaPlayer.start();
                }
                showNotification(playIcon, position);
                break;
            case "royal.thakor.ringtonemaker.player.next":
                if (mediaPlayer != null) {
                    if (songs.size() > 1) {
                        position++;
                        if (position == songs.size()) {
                            position = 0;
                        }
                        playFrom(position);
                        playIcon = android.R.drawable.ic_media_pause;
                        showNotification(android.R.drawable.ic_media_pause, position);
                    } else {
                        stopPlayback();
                        stopForeground(true);
                    }
                }
                break;
            case "royal.thakor.ringtonemaker.player.close":
                stopPlayback();
                stopForeground(true);
                break;
        }
        Log.d("My Tag", "onStartCommand: ");
        // If the system kills the service, it is not recreated to redeliver these intents.
        return START_NOT_STICKY;
    }

    /**
     * Builds the notification for songs[position], using drawable on the play/pause button. It
     * posts through startForeground with id 123, so each call replaces the earlier notification.
     * Android O and later use a channel with MediaStyle, and older versions use custom RemoteViews
     * layouts.
     */
    @SuppressWarnings("deprecation")
    public void showNotification(int drawable, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            SongModel song = songs.get(position);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MusicPlayerServices.this);
            // MediaStyle needs this session's token to be shown as a media notification. One session
            // serves every refresh.
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(MusicPlayerServices.this, "tag");
            }

            long albumId = song.albumId;
            Uri sArtWorkUri = Uri.parse("content://media/external/audio/albumart");

            Uri albumArtUri = ContentUris.withAppendedId(sArtWorkUri, albumId);

            Bitmap albumArt = null;
            try {
                // getBitmap throws an IOException when the album has no art. albumArt then stays
                // null, and the logo below replaces it.
                albumArt = MediaStore.Images.Media.getBitmap(this.getContentResolver(), albumArtUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (albumArt == null) {
                albumArt = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.music_logo_title);
            }

            PendingIntent play_pauseAction = null;
            PendingIntent nextAction = null;
            PendingIntent prevAction = null;
            PendingIntent stopAction = null;
            int prevIcon = 0;
            int nextIcon = 0;
            // At the first song, no previous button is wired: prevAction stays null and prevIcon
            // stays 0. The same holds for next at the last song.
            if (position == 0) {
                // check if song is first in the list
            } else {
                Intent prevIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                        .setAction("royal.thakor.ringtonemaker.player.previous");
                // All four service PendingIntents use request code 0 but carry different actions,
                // so they stay distinct. FLAG_UPDATE_CURRENT refreshes an existing one in place.
                prevAction = PendingIntent.getService(MusicPlayerServices.this, 0,
                        prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                prevIcon = android.R.drawable.ic_media_previous;
            }

            Intent play_pauseIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                    .setAction("royal.thakor.ringtonemaker.player.play");
            play_pauseAction = PendingIntent.getService(MusicPlayerServices.this, 0,
                    play_pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (position == songs.size() - 1) {
                // check if song is last in the list
            } else {
                Intent nextIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                        .setAction("royal.thakor.ringtonemaker.player.next");
                nextAction = PendingIntent.getService(MusicPlayerServices.this, 0,
                        nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nextIcon = android.R.drawable.ic_media_next;
            }

            Intent stopIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                    .setAction("royal.thakor.ringtonemaker.player.close");
            stopAction = PendingIntent.getService(MusicPlayerServices.this, 0,
                    stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent main_activity = new Intent(MusicPlayerServices.this, SongsListActivity.class);
            main_activity.setAction("mains");
            // SINGLE_TOP with CLEAR_TOP brings an existing SongsListActivity to the front instead
            // of stacking another copy.
            main_activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(this, 0,
                    main_activity, PendingIntent.FLAG_UPDATE_CURRENT);

            // Calling createNotificationChannel again with an existing id does not change that
            // channel's importance, so the first value created sticks. Low shows the controls
            // without a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;

            // This channel id must match the one given to the builder below, or the notification
            // has no channel on O and later.
            NotificationChannel notificationChannel = new NotificationChannel("royal.thakor.ringtonemaker", "channelId", importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Actions are indexed in the order they are added, so the compact view's 0, 1 and 2
            // are previous, play/pause and next. Close appears only in the expanded view.
            NotificationCompat.Builder notification = new
                    NotificationCompat.Builder(MusicPlayerServices.this, "royal.thakor.ringtonemaker")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.share_icon)
                    .setContentTitle(song.title)
                    .setContentText(song.album)
                    .setLargeIcon(albumArt)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setContentIntent(contentIntent)
                    .addAction(prevIcon, "Previous",
                            prevAction)
                    .addAction(new NotificationCompat.Action(drawable, "Play",
                            play_pauseAction))
                    .addAction(nextIcon, "Next",
                            nextAction)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "close",
                            stopAction)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(Color.argb(1, 2, 3, 4));
            // A foreground service needs a visible notification. Reusing id 123 keeps a single
            // notification that is updated in place.
            startForeground(123, notification.build());

        } else {
            // Below Android O, the controls are drawn in the status_bar and status_bar_expanded
            // layouts rather than by MediaStyle.
            SongModel song = songs.get(position);

            RemoteViews bigView = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.status_bar_expanded);
            RemoteViews smallView = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.status_bar);

            // The small layout shows the app icon and hides its album-art slot. The big layout
            // gets the logo image just below.
            smallView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
            smallView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

            bigView.setImageViewResource(R.id.status_bar_album_art, R.drawable.music_logo_title);
            smallView.setTextViewText(R.id.status_bar_track_name, song.title);
            bigView.setTextViewText(R.id.status_bar_track_name, song.title);
            smallView.setTextViewText(R.id.status_bar_artist_name, song.artist);
            bigView.setTextViewText(R.id.status_bar_artist_name, song.artist);
            bigView.setTextViewText(R.id.status_bar_album_name, String.valueOf(song.album));

            PendingIntent play_pauseAction = null;

            PendingIntent nextAction = null;
            PendingIntent prevAction = null;
            PendingIntent stopAction = null;
            int prevIcon = 0;
            int nextIcon = 0;

            if (position == 0) {
                // check if song is first in the list
            } else {
                Intent prevIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                        .setAction("royal.thakor.ringtonemaker.player.previous");
                // Request code 100 on this path. The actions still keep the four PendingIntents
                // apart.
                prevAction = PendingIntent.getService(MusicPlayerServices.this, 100,
                        prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                prevIcon = android.R.drawable.ic_media_previous;
            }

            Intent play_pauseIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                    .setAction("royal.thakor.ringtonemaker.player.play");
            play_pauseAction = PendingIntent.getService(MusicPlayerServices.this, 100,
                    play_pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (position == songs.size() - 1) {
                // check if song is last in the list
            } else {
                Intent nextIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                        .setAction("royal.thakor.ringtonemaker.player.next");
                nextAction = PendingIntent.getService(MusicPlayerServices.this, 100,
                        nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nextIcon = android.R.drawable.ic_media_next;
            }

            Intent stopIntent = new Intent(MusicPlayerServices.this, MusicPlayerServices.class)
                    .setAction("royal.thakor.ringtonemaker.player.close");
            stopAction = PendingIntent.getService(MusicPlayerServices.this, 100,
                    stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Both layouts get the same four PendingIntents and icons, so the collapsed and
            // expanded views behave the same.
            smallView.setOnClickPendingIntent(R.id.status_bar_prev, prevAction);
            smallView.setOnClickPendingIntent(R.id.status_bar_play, play_pauseAction);
            smallView.setOnClickPendingIntent(R.id.status_bar_next, nextAction);
            smallView.setOnClickPendingIntent(R.id.status_bar_collapse, stopAction);

            smallView.setImageViewResource(R.id.status_bar_prev, prevIcon);
            smallView.setImageViewResource(R.id.status_bar_play, drawable);
            smallView.setImageViewResource(R.id.status_bar_next, nextIcon);
            smallView.setImageViewResource(R.id.status_bar_collapse, android.R.drawable.ic_menu_close_clear_cancel);
            bigView.setOnClickPendingIntent(R.id.status_bar_prev, prevAction);
            bigView.setOnClickPendingIntent(R.id.status_bar_play, play_pauseAction);
            bigView.setOnClickPendingIntent(R.id.status_bar_next, nextAction);
            bigView.setOnClickPendingIntent(R.id.status_bar_collapse, stopAction);

            bigView.setImageViewResource(R.id.status_bar_prev, prevIcon);
            bigView.setImageViewResource(R.id.status_bar_play, drawable);
            bigView.setImageViewResource(R.id.status_bar_next, nextIcon);
            bigView.setImageViewResource(R.id.status_bar_collapse, android.R.drawable.ic_menu_close_clear_cancel);

            long albumId = song.albumId;
            Uri sArtWorkUri = Uri.parse("content://media/external/audio/albumart");

            Uri albumArtUri = ContentUris.withAppendedId(sArtWorkUri, albumId);

            Bitmap albumArtBitmap = null;
            try {
                // This art is used only as the notification's large icon. The big layout keeps the
                // logo set earlier.
                albumArtBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), albumArtUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (albumArtBitmap == null) {
                albumArtBitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.music_logo_title);
            }

            Intent main_activity = new Intent(MusicPlayerServices.this, SongsListActivity.class);
            main_activity.setAction("mains");
            main_activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Flags 0 here, so an existing matching PendingIntent is reused unchanged.
            contentIntent = PendingIntent.getActivity(this, 0,
                    main_activity, 0);

            // Channels do not exist below Android O, so the "channelId" string has no effect on
            // this path.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channelId")
                    .setSmallIcon(R.drawable.share_icon)
                    .setContentTitle(song.title)
                    .setContentText(song.artist)
                    .setLargeIcon(albumArtBitmap)
                    .setContent(smallView)
                    .setCustomBigContentView(bigView)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(Color.argb(1, 2, 3, 4));
            startForeground(123, notification.build());
        }
    }

    public boolean hasMediaPlayer() {
        // True once onCreate has run. playSong replaces the player but never sets the field to
        // null.
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Pauses only while playing, so paused becomes true only when a song was actually interrupted.
     */
    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /**
     * True while a song is paused rather than stopped or playing.
     */
    public boolean isPaused() {
        // paused is left true when start resumes playback, so the isPlaying check is what makes
        // this return false again.
        return paused && !mediaPlayer.isPlaying();
    }

    /**
     * Clears paused even when nothing is playing, so closing a paused song makes isPaused false. A
     * paused player is not passed to stop and stays paused.
     */
    public void stopPlayback() {
        paused = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // songs is set from the bind intent's extra, and again by the list screen each time it
        // plays a song. Every method that indexes songs depends on one of them having run first.
        songs = intent.getParcelableArrayListExtra("songListModelArrayList");
        Log.d("My Tag", "onBind: ");
        return binder;
    }

    /**
     * Gives clients in the same process the service instance itself, with no interface in between.
     */
    public class ServiceBinder extends Binder {
        public MusicPlayerServices getService() {
            return MusicPlayerServices.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("My Tag", "onCreate: ");
        // An empty player, so isPlaying, stop, release and listener setup work before any song is
        // loaded.
        mediaPlayer = new MediaPlayer();
        // Routes output to the music stream. It is set before any data source is given.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("My Tag", "onDestroy: ");
        // Releases the player currently held in mediaPlayer; playSong let the ones before go.
        mediaPlayer.release();
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("My Tag", "onRebind: ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("My Tag", "onUnbind: ");
        return true;
    }
}
