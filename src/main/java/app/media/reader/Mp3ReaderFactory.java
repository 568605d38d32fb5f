package app.media.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Makes readers for MPEG audio Layer III files (.mp3).
 */
public class Mp3ReaderFactory implements MediaReader.ReaderFactory {

    public static MediaReader.ReaderFactory getFactory() {
        return new Mp3ReaderFactory();
    }

    @Override
    public MediaReader create() {
        return new Mp3Reader();
    }

    @Override
    public String[] getExtensions() {
        return new String[]{"mp3"};
    }

    /**
     * Finds the MPEG audio frames of a file, after an ID3v2 tag if there is one. Each frame is one
     * sample of the reader.
     */
    public static class Mp3Reader extends MediaReader {
        // kbit/s by bitrate index, for MPEG-1 and for MPEG-2 and 2.5
        public static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
        // Hz by sample rate index, for MPEG-1; MPEG-2 halves them and MPEG-2.5 quarters them
        public static final int[] SAMPLE_RATES = {44100, 48000, 32000};

        public byte[] data;
        public ArrayList<int[]> frames = new ArrayList<>();
        public int sampleRate;
        public int samplesPerFrame;

        @Override
        public void load(File f) {
            file = f;
            try {
                data = Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            int pos = 0;
            if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The tag size is stored in four 7-bit bytes, after the 10-byte header
                pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
                if ((data[5] & 0x10) != 0) {
                    pos += 10;
                }
            }
            while (pos + 4 <= data.length) {
                int length = frameLength(pos);
                if (length <= 0 || pos + length > data.length) {
                    pos++;
                    continue;
                }
                if (!frames.isEmpty() || !isInfoFrame(pos)) {
                    frames.add(new int[]{pos, length});
                }
                pos += length;
                if (progressListener != null && !progressListener.onProgress((double) pos / data.length)) {
                    break;
                }
            }
            if (frames.isEmpty()) {
                throw new RuntimeException("No MPEG audio frame in " + f.getName());
            }
        }

        /**
         * The length in bytes of the Layer III frame whose header starts at pos, or 0 when there is
         * none. The first valid header also gives the stream's rate.
         */
        public int frameLength(int pos) {
            int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3;
            // 11 sync bits, a known version, and layer III
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1) {
                return 0;
            }
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                return 0;
            }
            boolean mpeg1 = version == 3;
            int rate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
            if (frames.isEmpty()) {
                sampleRate = rate;
                samplesPerFrame = mpeg1 ? 1152 : 576;
            } else if (rate != sampleRate) {
                return 0;
            }
            return (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
        }

        /**
         * A first frame that holds an encoder's Xing or Info header instead of sound.
         */
        public boolean isInfoFrame(int pos) {
            boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
            boolean mono = ((data[pos + 3] & 0xff) >> 6) == 3;
            int at = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            String id = at + 4 <= data.length ? new String(data, at, 4, StandardCharsets.US_ASCII) : "";
            return id.equals("Xing") || id.equals("Info");
        }

        @Override
        public String getMimeType() {
            return "audio/mpeg";
        }

        @Override
        public int getSampleTime(int i) {
            return (int) ((long) i * samplesPerFrame * 1000 / sampleRate);
        }

        @Override
        public int getSampleCount() {
            return frames.size();
        }

        /**
         * Writes the whole frames that start from startMs for lengthMs.
         */
        @Override
        public void loadRange(File out, int startMs, int lengthMs) {
            int first = (int) ((long) startMs * sampleRate / (1000L * samplesPerFrame));
            int end = (int) ((long) (startMs + lengthMs) * sampleRate / (1000L * samplesPerFrame));
            try (OutputStream stream = new FileOutputStream(out)) {
                for (int i = first; i < Math.min(end, frames.size()); i++) {
                    stream.write(data, frames.get(i)[0], frames.get(i)[1]);
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
