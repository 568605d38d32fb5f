/*
 * Dialog button handler that passes its MyRingtoneLists instance to the static
 * MyRingtoneLists.deleteSong when clicked; the list is fixed at construction.
 */
package app.ringtone.callbacks;

import android.content.DialogInterface;

import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;

public class RingtoneStopClickListener implements DialogInterface.OnClickListener {
    public final MyRingtoneLists ringtoneLists;

    public RingtoneStopClickListener(MyRingtoneLists ringtoneLists) {
        this.ringtoneLists = ringtoneLists;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyRingtoneLists.deleteSong(ringtoneLists);
    }
}
