/*
 * MATCHER maps each uri under external or internal to a table, so both volumes share one audio
 * table. where and args put a row's or genre's id first before each SQLite call.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the phone's media provider (authority "media"), on SQLite, as phones behaved for
 * apps that target SDK 29: apps write the file path (_data) themselves. It serves the external
 * and internal audio tables (one table here), the videos, and the audio genres with their members.
 */
public class MediaProvider extends ContentProvider {
    public static final int AUDIO = 1, AUDIO_ID = 2, VIDEO = 3, VIDEO_ID = 4, GENRES = 5, MEMBERS = 6;
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : new String[]{"external", "internal"}) {
            MATCHER.addURI("media", volume + "/audio/media", AUDIO);
            MATCHER.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI("media", volume + "/video/media", VIDEO);
            MATCHER.addURI("media", volume + "/video/media/#", VIDEO_ID);
            MATCHER.addURI("media", volume + "/audio/genres", GENRES);
            MATCHER.addURI("media", volume + "/audio/genres/#/members", MEMBERS);
        }
    }

    public SQLiteDatabase db;

    /**
     * An in-memory database made by the given statements.
     */
    public static SQLiteDatabase open(Context context, final String... schema) {
        return new SQLiteOpenHelper(context, null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : schema) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, duration INTEGER, date_added INTEGER DEFAULT (strftime('%s', 'now')),";
        db = open(getContext(),
                "CREATE TABLE audio (" + common + " artist TEXT, album TEXT, album_id INTEGER DEFAULT 0,"
                        + " year INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)",
                "CREATE TABLE video (" + common + " datetaken INTEGER DEFAULT (strftime('%s', 'now') * 1000))",
                "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
                "CREATE TABLE genre_members (genre_id INTEGER, audio_id INTEGER)");
        return true;
    }

    public static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            case GENRES:
                return "genres";
            case MEMBERS:
                // Genre members are a join, so queries there return audio columns for that genre.
                return "audio JOIN genre_members ON audio._id = genre_members.audio_id";
            default:
                throw new IllegalArgumentException("Unknown media uri " + uri);
        }
    }

    /**
     * The selection, narrowed to the row or genre that the uri names; its id becomes the last
     * argument.
     */
    public static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        String column = match == MEMBERS ? "genre_members.genre_id" : match == AUDIO_ID || match == VIDEO_ID ? "_id" : null;
        if (column == null) {
            return selection;
        }
        return column + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    public static String[] args(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != MEMBERS && match != AUDIO_ID && match != VIDEO_ID) {
            return selectionArgs;
        }
        String id = match == MEMBERS ? uri.getPathSegments().get(3) : uri.getLastPathSegment();
        String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
        args[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            return null;
        }
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, while the platform's media provider returns a MIME type for
        // its media uris.
        return null;
    }
}
