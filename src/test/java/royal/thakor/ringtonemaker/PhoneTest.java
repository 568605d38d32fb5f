package royal.thakor.ringtonemaker;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the phone's part is in place before each, and media files are put where the
 * phone keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    public Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp();
    }

    /**
     * Runs the main thread for a frame: with frames waiting for the clock, as on a phone, what
     * waits behind a drawing pass runs too.
     */
    public static void idle() {
        advance(Phone.FRAME);
    }

    /**
     * Lets the time pass a frame at a time, running what falls due on the way.
     */
    public static void advance(long millis) {
        for (long left = millis; left > 0; left -= Phone.FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(Phone.FRAME, left)));
        }
    }

    /**
     * Pulls to refresh, as a finger on the list would.
     */
    public static void refresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /**
     * A view of the list's row at that position, once the list is drawn.
     */
    public static View row(RecyclerView list, int position, int id) {
        advance(20);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Opens the popup menu of a row's button and chooses an item.
     */
    public static void choose(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * A fling up the screen, which GestureNavigator passes to onSwipeUp.
     */
    public static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 50, 10, 0));
        idle();
    }

    /**
     * Copies a media file of the tests to a folder of external storage.
     */
    public static File media(String name, String folder) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = PhoneTest.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * A music row in the media provider, as the phone's scanner would put it.
     */
    public Uri addSong(File file, String title, String album, long albumId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DURATION, Phone.duration(file.getPath()));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The audio row of a file in the media provider.
     */
    public Cursor row(String path) {
        return app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
    }

    /**
     * The activity that the given one started last, of the expected class, now running.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
