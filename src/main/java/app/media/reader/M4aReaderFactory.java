package app.media.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import royal.thakor.ringtonemaker.edit.VideoTrimmer;

/**
 * Makes readers for AAC audio in an MPEG-4 file (.m4a), as the recorder and the video editor write.
 */
public class M4aReaderFactory implements MediaReader.ReaderFactory {

    public static MediaReader.ReaderFactory getFactory() {
        return new M4aReaderFactory();
    }

    @Override
    public MediaReader create() {
        return new M4aReader();
    }

    @Override
    public String[] getExtensions() {
        return new String[]{"m4a"};
    }

    /**
     * Finds the audio track's frames and their times in the file's time-to-sample table. A range is
     * written by VideoTrimmer, which copies the frames without re-encoding.
     */
    public static class M4aReader extends MediaReader {

        static {
            System.loadLibrary("videotrimmer");
        }

        // Units a second of the track being read, from its media header
        public long timescale;
        public boolean audio;
        // The start of each frame in ms, and the end of the last one
        public int[] times;

        @Override
        public void load(File f) {
            file = f;
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                readBoxes(in, 0, in.length());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            if (times == null || times.length < 2) {
                throw new RuntimeException("No audio frame in " + f.getName());
            }
        }

        /**
         * Reads the boxes from start to end, going into those that lead to a track's tables. In a
         * track the media header and the handler come before the sample table.
         */
        public void readBoxes(RandomAccessFile in, long start, long end) throws IOException {
            for (long pos = start; pos + 8 <= end && times == null; ) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < 8) {
                    throw new IOException("Broken box in " + file.getName());
                }
                switch (type) {
                    case "moov": case "trak": case "mdia": case "minf": case "stbl":
                        readBoxes(in, in.getFilePointer(), pos + size);
                        break;
                    case "mdhd":
                        // Version 1 has 8-byte creation and modification times
                        in.skipBytes(in.readUnsignedByte() == 1 ? 3 + 16 : 3 + 8);
                        timescale = in.readInt() & 0xffffffffL;
                        break;
                    case "hdlr":
                        in.skipBytes(8);
                        audio = readType(in).equals("soun");
                        break;
                    case "stts":
                        if (audio) {
                            readTimes(in);
                        }
                        break;
                }
                pos += size;
            }
        }

        public String readType(RandomAccessFile in) throws IOException {
            byte[] type = new byte[4];
            in.readFully(type);
            return new String(type, StandardCharsets.US_ASCII);
        }

        /**
         * The time-to-sample table: runs of frames that last the same number of units.
         */
        public void readTimes(RandomAccessFile in) throws IOException {
            in.skipBytes(4);
            int runs = in.readInt();
            long[] counts = new long[runs], lengths = new long[runs];
            long frames = 0;
            for (int i = 0; i < runs; i++) {
                counts[i] = in.readInt() & 0xffffffffL;
                lengths[i] = in.readInt() & 0xffffffffL;
                frames += counts[i];
            }
            times = new int[(int) frames + 1];
            int frame = 0;
            long units = 0;
            for (int i = 0; i < runs; i++) {
                for (long j = 0; j < counts[i]; j++) {
                    units += lengths[i];
                    times[++frame] = (int) (units * 1000 / timescale);
                    if (progressListener != null && !progressListener.onProgress((double) frame / frames)) {
                        times = Arrays.copyOf(times, frame + 1);
                        return;
                    }
                }
            }
        }

        @Override
        public String getMimeType() {
            return "audio/mp4";
        }

        @Override
        public int getSampleTime(int i) {
            return times[i];
        }

        @Override
        public int getSampleCount() {
            return times.length - 1;
        }

        /**
         * Writes the frames that start from startMs for lengthMs as an .m4a of the same format.
         */
        @Override
        public void loadRange(File out, int startMs, int lengthMs) {
            int result = VideoTrimmer.trim(file.getPath(), out.getPath(), startMs, startMs + lengthMs);
            if (result != 0) {
                throw new RuntimeException("Can't write " + out.getName() + ": FFmpeg error " + result);
            }
        }
    }
}
