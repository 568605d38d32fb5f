/*
 * Checks the phone's video list and the made-videos list under Robolectric. addVideo fills the
 * media store, and PhoneTest's row helper reads back row views. The tests cover which videos
 * appear and in what order, the size and duration text, and the player panel's next and previous
 * wrap-around. They also cover each row's play, share and edit menus, refresh, and the size and
 * time formatters at their edges. sharedPath follows a share intent back to a file path.
 */
package royal.thakor.ringtonemaker.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import host.Phone;
import host.PhoneVideoView;
import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.R;
import royal.thakor.ringtonemaker.ringtone.MyVideoLists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoListActivityTest extends PhoneTest {

    // clip.mp4: 3 s of video with its audio
    public File addVideo(String folder, String name, long size, long taken) throws Exception {
        // Copies clip.mp4 into the folder and gives it the new name. The inserted row takes its
        // size and date taken from the arguments but its duration from the file, so size text in a
        // row reflects the argument, not the file.
        File file = media("clip.mp4", folder);
        File named = new File(file.getParent(), name);
        file.renameTo(named);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, named.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DURATION, Phone.duration(named.getPath()));
        values.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return named;
    }

    /**
     * The file that a share's stream names, read back through its content URI.
     */
    public String sharedPath(Activity list) {
        // A share starts through a chooser, which holds the real share intent in EXTRA_INTENT.
        // That intent's EXTRA_STREAM uri is queried for the DATA column.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (Cursor row = app.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    @Test
    public void listsThePhonesVideosNewestFirst() throws Exception {
        addVideo("Movies", "old.mp4", 1536000, 1000);
        addVideo("Movies", "new.mp4", 999, 2000);
        addVideo("Movies", "empty.mp4", 0, 3000);
        addVideo("RingtoneMakers/Ringtone", "made.mp4", 5000, 4000);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Of the four rows, the one with size 0 and the one in RingtoneMakers/Ringtone are
        // missing. new.mp4 (taken 2000) then comes before old.mp4 (taken 1000).
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("new.mp4", ((TextView) row(list.recyclerView, 0, R.id.video_row_title)).getText().toString());
        assertEquals("999 B", ((TextView) row(list.recyclerView, 0, R.id.video_row_size)).getText().toString());
        // Units step by 1000: 1536000 is 1.536 MB, shown as 1.5 MB.
        assertEquals("1.5 MB", ((TextView) row(list.recyclerView, 1, R.id.video_row_size)).getText().toString());
        // clip.mp4 lasts 3 s.
        assertEquals("00:00:03", ((TextView) row(list.recyclerView, 1, R.id.video_row_duration)).getText().toString());
        addVideo("Movies", "newest.mp4", 10, 5000);
        // The row added after setup shows only after refresh.
        refresh(list.refreshLayout);
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        list.onBackPressed();
        // Back leads to the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapPlaysAndTheNextFollowsWrappingAround() throws Exception {
        File first = addVideo("Movies", "a.mp4", 10, 2000);
        File second = addVideo("Movies", "b.mp4", 10, 1000);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Views of row 1 are taken now and clicked after the panel has been closed.
        View thumbnail = row(list.recyclerView, 1, R.id.video_row_icon);
        View playMenu = row(list.recyclerView, 1, R.id.play_option_btn);
        row(list.recyclerView, 1, R.id.video_layouts).performClick();
        idle();
        assertEquals(View.VISIBLE, list.playerLayout.getVisibility());
        assertTrue(list.videoView.isPlaying());
        // The panel shows the name without .mp4.
        assertEquals("b", list.nameText.getText().toString());
        // 3100 ms passes the 3 s end of b at index 1, so play wraps to index 0 and starts a near
        // its beginning.
        advance(3100);
        assertEquals(0, list.currentIndex);
        assertTrue(list.videoView.isPlaying());
        assertEquals("a", list.nameText.getText().toString());
        assertEquals(first.getPath(), ((PhoneVideoView) Shadow.extract(list.videoView)).source);
        assertTrue(list.videoView.getCurrentPosition() < 200);
        advance(1000);
        assertTrue(list.videoView.isPlaying());
        assertTrue(list.videoView.getCurrentPosition() >= 1000);
        // Previous from 0 wraps to the last index, 1. Next from there wraps back to 0 and restarts
        // at position 0.
        list.previousButton.performClick();
        assertEquals(1, list.currentIndex);
        list.nextButton.performClick();
        assertEquals(0, list.currentIndex);
        assertEquals(0, list.videoView.getCurrentPosition());
        list.pauseButton.performClick();
        assertFalse(list.videoView.isPlaying());
        list.playButton.performClick();
        assertTrue(list.videoView.isPlaying());
        assertTrue(list.seekBar.getMax() > 0);
        list.closeButton.performClick();
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        thumbnail.performClick();
        // After a thumbnail tap, and again after the play menu item, next lands on 0, as it does
        // from row 1.
        list.nextButton.performClick();
        assertEquals(0, list.currentIndex);
        choose(playMenu, R.id.video_list_play);
        list.nextButton.performClick();
        assertEquals(0, list.currentIndex);
        choose(playMenu, R.id.video_list_share);
        // The share menu on row 1 shares b.
        assertEquals(second.getAbsolutePath(), sharedPath(list));
    }

    @Test
    public void oneVideoClosesThePanelAtItsEnd() throws Exception {
        addVideo("Movies", "a.mp4", 10, 2000);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        choose(row(list.recyclerView, 0, R.id.play_option_btn), R.id.video_list_play);
        assertTrue(list.videoView.isPlaying());
        // With a single video, its end closes the panel rather than playing the same video again.
        advance(3100);
        assertFalse(list.videoView.isPlaying());
        assertEquals(View.GONE, list.playerLayout.getVisibility());
    }

    @Test
    public void theEditMenuOpensTheEditorForMp3OrMp4() throws Exception {
        File video = addVideo("Movies", "a.mp4", 10, 2000);
        // Choice 1 uses the mp3 item and 2 the mp4 item. Either way the editor gets the path and
        // the choice, and the list finishes.
        for (int choice = 1; choice <= 2; choice++) {
            VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
            choose(row(list.recyclerView, 0, R.id.edit_option_btn),
                    choice == 1 ? R.id.video_list_videotompthree : R.id.video_list_videotrimmpfour);
            Intent edit = shadowOf(list).getNextStartedActivity();
            assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(video.getAbsolutePath(), edit.getStringExtra("videofilename"));
            assertEquals(choice, edit.getIntExtra("userChoice", 0));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void myVideosListsAndPlaysTheMadeOnes() throws Exception {
        addVideo("Movies", "other.mp4", 10, 1000);
        addVideo("RingtoneMakers/Ringtone", "made.mp4", 2500, 2000);
        File newest = addVideo("RingtoneMakers/Ringtone", "made2.mp4", 2500, 3000);
        MyVideoLists list = Robolectric.buildActivity(MyVideoLists.class).setup().get();
        // other.mp4 is outside RingtoneMakers/Ringtone and is left out. made2 (taken 3000) is row
        // 0.
        assertEquals(2, list.adapter.getItemCount());
        // 2500 bytes is 2.5 kB.
        assertEquals("2.5 kB", ((TextView) row(list.recyclerView, 1, R.id.video_row_size)).getText().toString());
        View shareNewest = row(list.recyclerView, 0, R.id.play_option_btn);
        View editNewest = row(list.recyclerView, 0, R.id.edit_option_btn);
        View older = row(list.recyclerView, 1, R.id.video_layouts);
        choose(row(list.recyclerView, 1, R.id.play_option_btn), R.id.video_list_play);
        assertTrue(list.videoView.isPlaying());
        assertEquals("made", list.nameText.getText().toString());
        older.performClick();
        // Tapping row 1 and passing its 3 s end moves play to index 0. Next then goes to 1.
        advance(3100);
        assertEquals(0, list.currentIndex);
        list.nextButton.performClick();
        assertEquals(1, list.currentIndex);
        choose(shareNewest, R.id.video_list_share);
        // Sharing from a row closes the panel.
        assertEquals(View.GONE, list.playerLayout.getVisibility());
        assertEquals(newest.getAbsolutePath(), sharedPath(list));
        choose(editNewest, R.id.video_list_videotrimmpfour);
        // The mp4 edit item sends userChoice 2.
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("userChoice", 0));
    }

    @Test
    public void afterARefreshWithFewerVideosNextStaysInTheList() throws Exception {
        addVideo("RingtoneMakers/Ringtone", "a.mp4", 10, 3000);
        addVideo("RingtoneMakers/Ringtone", "b.mp4", 10, 2000);
        File last = addVideo("RingtoneMakers/Ringtone", "c.mp4", 10, 1000);
        MyVideoLists list = Robolectric.buildActivity(MyVideoLists.class).setup().get();
        // c, taken earliest, is row 2.
        row(list.recyclerView, 2, R.id.video_layouts).performClick();
        list.pauseButton.performClick();
        app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[]{last.getPath()});
        // After the refresh only two rows remain, so next from index 2 must wrap to row 0, a.
        refresh(list.refreshLayout);
        list.nextButton.performClick();
        assertEquals("a", list.nameText.getText().toString());
    }

    @Test
    public void sizesAndTimesAtTheirEdges() {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        MyVideoLists mine = Robolectric.buildActivity(MyVideoLists.class).setup().get();
        // Sizes step by 1000 and round to one decimal. 999949 is 999.949 kB, shown as 999.9 kB,
        // while 999950 rounds up and shows as 1.0 MB. −5 stays in bytes, and Long.MIN_VALUE is
        // about −9.22 × 10^18, shown as −9.2 EB.
        long[] sizes = {-5, 999, 1000, 999949, 999950, 1536000, Long.MIN_VALUE};
        String[] texts = {"-5 B", "999 B", "1.0 kB", "999.9 kB", "1.0 MB", "1.5 MB", "-9.2 EB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], list.formatSize(sizes[i]));
            assertEquals(texts[i], mine.formatSize(sizes[i]));
        }
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s. With true, hours and minutes are two
        // digits; with false they are unpadded and the seconds stay two digits.
        assertEquals("01:02:05", VideoListActivity.formatTime(3725000, true));
        assertEquals("1:2:05", VideoListActivity.formatTime(3725000, false));
        assertEquals("01:02:05", MyVideoLists.formatTime(3725000, true));
        // 59999 ms shows 59 s, so partial seconds are dropped, not rounded.
        assertEquals("00:00:59", VideoEditActivity.formatTime(59999, true));
    }
}
