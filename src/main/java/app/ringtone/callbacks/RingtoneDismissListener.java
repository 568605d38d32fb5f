/*
 * Dialog button handler whose click body is empty, so choosing that button triggers nothing beyond
 * the dialog's own button handling.
 */
package app.ringtone.callbacks;

import android.content.DialogInterface;

import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

public class RingtoneDismissListener implements DialogInterface.OnClickListener {
    public final MyRingtoneLists ringtoneLists;

    public RingtoneDismissListener(MyRingtoneLists ringtoneLists) {
        this.ringtoneLists = ringtoneLists;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
