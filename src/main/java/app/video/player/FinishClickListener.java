/*
 * Dialog click listener that finishes the stored edit activity for any button, whichever one was
 * pressed.
 */
package app.video.player;

import android.content.DialogInterface;

import royal.thakor.ringtonemaker.video.VideoEditActivity;

public class FinishClickListener implements DialogInterface.OnClickListener
{
  public final VideoEditActivity activity;
    
  public FinishClickListener(VideoEditActivity act) { activity = act; }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
}
