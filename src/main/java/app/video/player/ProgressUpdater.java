/*
 * Runnable that copies the video view's position and duration onto the list activity's seek bar
 * and time labels, then reposts itself on the activity's handler.
 */
package app.video.player;

import royal.thakor.ringtonemaker.video.VideoListActivity;

public class ProgressUpdater implements Runnable
{
  public final VideoListActivity activity;
    
  @Override
  public void run()
  {
    if (activity.videoView != null)
    {
      // The bar counts updateInterval steps, not milliseconds. A 60000 ms video with a 500 ms
      // interval gives max 120, and position 15000 gives progress 30; updateInterval must not be
      // zero.
      activity.seekBar.setMax(activity.videoView.getDuration() / activity.updateInterval);
      int pos = activity.videoView.getCurrentPosition();
      int progress = pos / activity.updateInterval;
      activity.seekBar.setProgress(progress);
      activity.runningTimeText.setText(VideoListActivity.formatTime(activity.videoView.getCurrentPosition(), true));
      activity.totalTimeText.setText(VideoListActivity.formatTime(activity.videoView.getDuration(), true));
    }
    // Reposts every time, even with no video view, so polling continues until progressUpdater is
    // removed from the handler.
    activity.handler.postDelayed(activity.progressUpdater, activity.updateInterval);
  }

  public ProgressUpdater(VideoListActivity activity)
  {
    this.activity = activity;
  }
}
