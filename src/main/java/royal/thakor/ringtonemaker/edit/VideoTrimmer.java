/*
 * Declares native trim methods that take file paths and a millisecond range and return an int.
 */
package royal.thakor.ringtonemaker.edit;

public class VideoTrimmer {

    public static native int trim(String infile, String outfile, int startMs, int endMs);

    public static native int TrimVideoToVideo(String infile, String outfile, int startMs, int endMs);}
