package royal.thakor.ringtonemaker.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import royal.thakor.ringtonemaker.R;

/**
 * Handles the play popup for one row, reaching the activity through the adapter. Playing from here
 * makes the row the one that next and previous step from.
 */
public class PlayMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final PlayOptionClickListener playOptionListener;
    public PlayMenuItemListener(PlayOptionClickListener playOptionListener) {
        this.playOptionListener = playOptionListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.video_list_play:
                playOptionListener.adapter.videoLists.playVideo(playOptionListener.adapter.videoLists,playOptionListener.item.path);
                playOptionListener.adapter.videoLists.currentIndex = playOptionListener.holder.getAdapterPosition();
                return false;
            case R.id.video_list_share:
            ///For Checking the VideoPlayer is playing
            if (playOptionListener.adapter.videoLists.videoView != null && playOptionListener.adapter.videoLists.videoView.isPlaying()){

                ///For Stopping the VideoPlayer
                playOptionListener.adapter.videoLists.hidePlayer(playOptionListener.adapter.videoLists);
            }

                Activity activity = playOptionListener.adapter.videoLists;
                // The video's content URI, which the receiving app can open
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, playOptionListener.item.id);
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share File"));
                    // The toast appears once the chooser starts, before the user picks a target.
                    Toast.makeText(activity, R.string.share_ringtone_success_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return false;
            default:
                return false;
        }
    }
}
