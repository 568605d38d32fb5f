/*
 * Tests MediaReader on MP3, WAV and M4A input. They check mime types, frame counts and frame start
 * times, cut a time range into a new file and reopen it, and check how bad input fails. Inputs are
 * either copied from classpath resources or built byte by byte into a JUnit TemporaryFolder, so
 * every test starts from fresh files. Each test first calls MediaReader.open(path, listener) and
 * then queries or cuts through the returned reader.
 */
package app.media.reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// In Robolectric's class loader, where the other tests load VideoTrimmer's library too
@RunWith(RobolectricTestRunner.class)
public class MediaReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // song.mp3: 2.16 s of MPEG-2.5 Layer III, 8000 Hz mono, 576 samples (72 ms) a frame
    public File song(String name) throws Exception {
        // Copies the same MP3 resource under a caller's name, so one test can hold two independent
        // copies, such as a.mp3 and b.mp3.
        return media("song.mp3", name);
    }

    public File media(String media, String name) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists in the folder, so each name may
        // be used only once per test.
        File file = folder.newFile(name);
        try (InputStream in = getClass().getResourceAsStream("/media/" + media)) {
            // REPLACE_EXISTING is needed because newFile has already created an empty file, and a
            // plain Files.copy would refuse to overwrite it.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * A WAV file of a 440 Hz tone, mono, of the given length and bit depth.
     */
    public File wav(String name, int millis, int bits) throws Exception {
        // Everything is computed in int, with rate * millis first. For example, 1000 ms at 16 bits
        // gives 8000 samples and 16000 data bytes, and 0 ms gives no data at all.
        int rate = 8000, samples = rate * millis / 1000, bytes = samples * bits / 8;
        // Reserves the 44-byte canonical header plus the data bytes; RIFF fields are
        // little-endian.
        ByteBuffer data = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + data). Then come fmt chunk size 16,
        // format 1 (PCM), 1 channel, the rate, the byte rate, the block align, the bit depth, and
        // the data chunk size.
        data.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * bits / 8).putShort((short) (bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt(bytes);
        for (int i = 0; i < samples; i++) {
            double value = Math.sin(2 * Math.PI * 440 * i / rate);
            // 8-bit PCM is unsigned and centred on 128, so an amplitude of 100 spans 28 to 228.
            // Every other depth takes the 16-bit signed branch, but with 0 ms the loop never runs
            // and only the header is written.
            if (bits == 8) {
                data.put((byte) (128 + 100 * value));
            } else {
                data.putShort((short) (20000 * value));
            }
        }
        File file = folder.newFile(name);
        // The buffer's capacity equals the bytes put into it, so the whole backing array is the
        // file.
        Files.write(file.toPath(), data.array());
        return file;
    }

    @Test
    public void mp3FramesAndTimesAfterAnId3Tag() throws Exception {
        MediaReader reader = MediaReader.open(song("a.mp3").getPath(), null);
        assertEquals("audio/mpeg", reader.getMimeType());
        // Frames are 72 ms each, so frame 1 starts at 72. Asking for the index equal to the count
        // gives the full 2160 ms, which means 30 counted frames.
        assertEquals(72, reader.getSampleTime(1));
        assertEquals(2160, reader.getSampleTime(reader.getSampleCount()));
        File tagged = folder.newFile("tagged.mp3");
        // This is an ID3v2.3 header with no flags; its four syncsafe size bytes 0,0,0,20 mean 20
        // bytes of tag follow, making a 30-byte prefix before the MP3 data.
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20};
        byte[] body = Files.readAllBytes(song("b.mp3").toPath());
        ByteBuffer bytes = ByteBuffer.allocate(30 + body.length).put(tag).put(new byte[20]).put(body);
        Files.write(tagged.toPath(), bytes.array());
        MediaReader taggedReader = MediaReader.open(tagged.getPath(), null);
        // An equal count shows that the tag is skipped and none of its bytes are taken for frames.
        assertEquals(reader.getSampleCount(), taggedReader.getSampleCount());
    }

    @Test
    public void mp3RangeIsWrittenInWholeFrames() throws Exception {
        MediaReader reader = MediaReader.open(song("a.mp3").getPath(), null);
        // A plain File, not newFile, so loadRange itself creates the output.
        File out = new File(folder.getRoot(), "cut.mp3");
        reader.loadRange(out, 720, 1000);
        MediaReader cut = MediaReader.open(out.getPath(), null);
        // Frames 10 to 23 start within 720..1720 ms
        assertEquals(13, cut.getSampleCount());
    }

    @Test
    public void wavFramesTimesAndRange() throws Exception {
        // Both depths run the same checks, and their file names carry the depth so newFile names
        // never collide.
        for (int bits : new int[]{8, 16}) {
            MediaReader reader = MediaReader.open(wav("tone" + bits + ".wav", 1000, bits).getPath(), null);
            assertEquals("audio/wav", reader.getMimeType());
            // 8000 sample frames in frames of 1024
            assertEquals(8, reader.getSampleCount());
            // A frame of 1024 samples at 8000 Hz lasts 128 ms; 8000 samples make 7.8 frames, which
            // rounds up to 8.
            assertEquals(128, reader.getSampleTime(1));
            File out = new File(folder.getRoot(), "cut" + bits + ".wav");
            reader.loadRange(out, 250, 500);
            // A range from 250 ms lasting 500 ms is 4000 samples, so the file is 44 + 4000 bytes
            // at 8 bits and 44 + 8000 bytes at 16 bits. WAV cuts are therefore exact to the
            // sample, not to the frame.
            assertEquals(44 + 4000 * bits / 8, out.length());
            MediaReader cut = MediaReader.open(out.getPath(), null);
            assertEquals(128, cut.getSampleTime(1));
            // 4000 samples / 1024 is 3.9, so four frames, the last one partial.
            assertEquals(4, cut.getSampleCount());
            // A range of no length is written, and then can't be read
            reader.loadRange(out, 250, 0);
            try {
                MediaReader.open(out.getPath(), null);
                throw new AssertionError("an empty WAV opened");
            } catch (RuntimeException expected) {
                // Opening fails with a RuntimeException rather than returning null.
                assertTrue(expected.getMessage().startsWith("No samples"));
            }
        }
    }

    // tone.m4a: 1 s of AAC, 8000 Hz mono, after a frame of the encoder's delay; 1024 samples
    // (128 ms) a frame, the last one shorter
    @Test
    public void m4aFramesTimesAndRange() throws Exception {
        MediaReader reader = MediaReader.open(media("tone.m4a", "tone.m4a").getPath(), null);
        assertEquals("audio/mp4", reader.getMimeType());
        // Nine frames, including the encoder-delay frame described above.
        assertEquals(9, reader.getSampleCount());
        assertEquals(128, reader.getSampleTime(1));
        // Eight frames of 128 ms give 1024 ms, so the shorter last frame lasts 104 ms.
        assertEquals(1128, reader.getSampleTime(9));
        File out = new File(folder.getRoot(), "cut.m4a");
        reader.loadRange(out, 250, 500);
        // The frames that start within 250..750 ms of the sound
        MediaReader cut = MediaReader.open(out.getPath(), null);
        assertEquals(4, cut.getSampleCount());
        // Four whole frames of 128 ms end at 512 ms.
        assertEquals(512, cut.getSampleTime(4));
        try {
            // The parent path is a regular file, so the output can't be created; the error message
            // names the file.
            reader.loadRange(new File(out, "inside.m4a"), 0, 500);
            throw new AssertionError("wrote into a file");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Can't write inside.m4a"));
        }
    }

    @Test
    public void unsupportedMissingAndCancelled() throws Exception {
        // Empty files whose extension is unknown, or that have none, give null rather than an
        // exception.
        assertNull(MediaReader.open(folder.newFile("voice.ogg").getPath(), null));
        assertNull(MediaReader.open(folder.newFile("noextension").getPath(), null));
        try {
            // A known extension on a missing file throws the checked FileNotFoundException; the
            // empty catch block is the pass.
            MediaReader.open(new File(folder.getRoot(), "gone.mp3").getPath(), null);
            throw new AssertionError("a missing file opened");
        } catch (FileNotFoundException expected) {
        }
        // A one-element array lets the anonymous listener count calls, because captured locals
        // must be effectively final.
        final int[] calls = {0};
        MediaReader reader = MediaReader.open(song("a.mp3").getPath(), new MediaReader.ProgressListener() {
            @Override
            public boolean onProgress(double fraction) {
                // Returns true on calls 1 to 4 and false on the 5th, which stops reading. open
                // still returns a reader holding the frames read so far.
                return ++calls[0] < 5;
            }
        });
        // Five frames read, the first of them the encoder's Info frame
        assertEquals(4, reader.getSampleCount());
        try {
            // A 0 ms, 24-bit file has a header and no data. The depth error, not "No samples", is
            // expected, so the depth is checked before the data.
            MediaReader.open(wav("short.wav", 0, 24).getPath(), null);
            throw new AssertionError("24 bit PCM opened");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Only 8 and 16 bit PCM"));
        }
    }
}
