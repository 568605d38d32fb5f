package app.video.player;

import android.media.MediaPlayer;

import royal.thakor.ringtonemaker.video.VideoListActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
  public final VideoListActivity activity;

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // With more than one item, the next one plays, wrapping from the last back to 0. For size 3,
    // index 2 becomes 3 and then 0; so does an index that a refresh left past the end.
    if (activity.videos.size() > 1)
    {
      activity.currentIndex += 1;
      if (activity.videos.size() <= activity.currentIndex)
        activity.currentIndex = 0;
      // Every list element must be a VideoItem, or this cast throws ClassCastException.
      VideoItem item = (VideoItem)activity.videos.get(activity.currentIndex);
      VideoListActivity.playVideo(activity, item.path);
    }
    else
    {
      VideoListActivity.hidePlayer(activity);
    }
  }
    
  public PlaybackCompletionListener(VideoListActivity activity)
  {
    this.activity = activity;
  }
}
