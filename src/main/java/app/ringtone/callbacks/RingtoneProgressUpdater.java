/*
 * Self-rescheduling tick that copies the MyRingtoneLists player's position and length into its
 * seek bar and time labels, then posts progressRunnable again after seekScale ms, so the loop
 * keeps running even while no player exists.
 */
package app.ringtone.callbacks;

import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

public class RingtoneProgressUpdater implements Runnable {
    public final MyRingtoneLists ringtoneLists;

    public RingtoneProgressUpdater(MyRingtoneLists ringtoneLists) {
        this.ringtoneLists = ringtoneLists;
    }

    @Override
    public void run() {
        if (ringtoneLists.mediaPlayer != null) {
            int currentPosition = ringtoneLists.mediaPlayer.getCurrentPosition();
            // Seek bar units are seekScale ms each: with seekScale 100, position 4250 gives
            // progress 42.
            ringtoneLists.seekBar.setProgress(currentPosition / ringtoneLists.seekScale);
            ringtoneLists.totalTimeText.setText(MyRingtoneLists.formatDuration(ringtoneLists.mediaPlayer.getDuration(), true));
            ringtoneLists.runningTimeText.setText(MyRingtoneLists.formatDuration(ringtoneLists.mediaPlayer.getCurrentPosition(), true));
        }
        // Reschedule itself so the progress keeps updating
        ringtoneLists.handler.postDelayed(ringtoneLists.progressRunnable, ringtoneLists.seekScale);
    }
}
