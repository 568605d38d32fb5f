/*
 * Carries one song's album id, path, title, album, display duration and artist, and flattens them
 * to and from a Parcel in one fixed order.
 */
package app.song.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One listed song. Parcelable, so the list can travel to MusicPlayerServices in the bind intent.
 */
public class SongModel implements Parcelable {
    public long albumId;
    public String path;
    public String title;
    public String album;
    // Formatted for display, not a number of milliseconds.
    public String duration;
    public String artist;

    /**
     * Leaves artist null; Parcel's writeString and readString carry a null through unchanged.
     */
    public SongModel(long albumId, String path, String title, String album, String duration) {
        this.albumId = albumId;
        this.path = path;
        this.title = title;
        this.album = album;
        this.duration = duration;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one must be
     * made to the other, or values land in the wrong fields.
     */
    public SongModel(Parcel in) {
        albumId = in.readLong();
        path = in.readString();
        title = in.readString();
        album = in.readString();
        duration = in.readString();
        artist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(albumId);
        out.writeString(path);
        out.writeString(title);
        out.writeString(album);
        out.writeString(duration);
        out.writeString(artist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds SongModel objects from a Parcel.
     */
    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };
}
