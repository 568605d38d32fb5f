/*
 * Opens the play popup for one row on a tap, anchored to that row's play option button, and passes
 * the choice to a PlayMenuItemListener, which reads the adapter, holder and item kept here to play
 * or share that row's video.
 */
package royal.thakor.ringtonemaker.ringtone;

import android.view.View;
import android.widget.PopupMenu;

import app.video.player.VideoItem;

import royal.thakor.ringtonemaker.R;

public class PlayOptionClickListener implements View.OnClickListener{

    public PlayOptionClickListener(MyVideoLists.VideoListAdapter adapter, MyVideoLists.VideoListAdapter.VideoRowHolder holder, VideoItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }
    public final MyVideoLists.VideoListAdapter adapter;
    public final MyVideoLists.VideoListAdapter.VideoRowHolder holder;
    public final VideoItem item;
    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(adapter.videoLists.getApplicationContext(), holder.playOptionButton);
        popup.inflate(R.menu.video_list_play_menu);
        popup.setOnMenuItemClickListener(new PlayMenuItemListener(PlayOptionClickListener.this));
        popup.show();//showing popup menu

    }
}
