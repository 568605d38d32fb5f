/*
 * Finds a display title for an audio file path. It starts from the file name without its
 * extension, then queries the media store and uses the stored title when that row has a non-empty
 * one. The constructor sets the activity and path and then runs loadMetadata, swallowing any
 * failure, so title keeps the path-based value if a query throws before the title is read.
 */
package app.settings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class MediaInfo {
    public Uri collectionUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public Activity activity = null;

    public String filePath = "";
    public String title = "";

    // Genre, artist, album and year are read but not stored.
    public final void loadMetadata() {
    	HashMap<String, String> genres = new HashMap<String, String>();
        // managedQuery ties the cursor to the activity; the ID and name are then read by column
        // positions 0 and 1.
        Cursor genreCursor = activity.managedQuery(collectionUri, new String[] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop does
        // not run.
        genreCursor.moveToFirst();
        while(!genreCursor.isAfterLast()) {
        	genres.put(genreCursor.getString(0), genreCursor.getString(1));
        	genreCursor.moveToNext();
        }
        for (String genreId : genres.keySet()) {
        	String collection = collectionUri.toString();
        	// Builds a per-genre members URI, e.g. the genres URI plus "/12/members" for genre ID
        	// 12.
        	Uri membersUri = Uri.parse(collection+"/"+genreId+"/members");
        	// Matches the file's data column against the full path; the first genre with a hit
        	// ends the search.
        	Cursor memberCursor = activity.managedQuery(membersUri, new String[]{ MediaStore.Audio.Genres.Members.DATA }, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{ filePath }, null);
        	if (memberCursor.getCount()!=0){
        		String genre = genres.get(genreId);
        		break;
        	}
        }
        // getContentUriForPath picks the internal or external audio table from where the path
        // lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Cursor cursor = activity.managedQuery(uri, new String[] {
                "_id", "title", "artist", "album", "year", "_data"
                }, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{ filePath }, null);
        // With no media-store row, the title comes from the path.
        if (cursor.getCount() == 0) {
            title = titleFromPath(filePath);
            return;
        }
        cursor.moveToFirst();
        title = readColumn(cursor, "title");
        // readColumn already turns an empty string into null, so this falls back to the path name
        // for a missing title.
        if (title == null || title.length() == 0) {
            title = titleFromPath(filePath);
        }
        readColumn(cursor, "artist");
        readColumn(cursor, "album");
        // getColumnIndexOrThrow throws if the column is absent; the constructor's catch then keeps
        // the title found so far.
        Integer year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
        if (year != null) {
            year.intValue();
        }
    }

    /**
     * title is set from the path before the query so it has a value even when loadMetadata throws
     * part-way.
     */
    public MediaInfo(Activity activity, String path) {
        this.activity = activity;
        filePath = path;
        title = titleFromPath(path);
        try {
            loadMetadata();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the column's text, or null when the value is null or empty.
     */
    public final String readColumn(Cursor cursor, String column) {
        int col = cursor.getColumnIndexOrThrow(column);
        String ret = cursor.getString(col);
        if (ret != null && ret.length() > 0) {
            return ret;
        }
        return null;
    }

    public final String titleFromPath(String path) {
        // "/music/song.mp3" gives "song". A name with no dot is kept whole: "/music/song" gives
        // "song".
        int start = path.lastIndexOf('/') + 1;
        int end = path.lastIndexOf('.');
        // When no dot follows the last slash, end is before start and the whole tail is kept:
        // "/a.b/song" gives start 5, end 2, result "song".
        return path.substring(start, end >= start ? end : path.length());
    }
}
