/*
 * Reads a RIFF WAVE file's chunk headers to learn its PCM format and where its samples lie, then
 * copies a range of those samples into a new WAV file without decoding. load must run first, since
 * it fills sampleRate, channels, bitDepth, dataOffset and dataLength, which every other method
 * reads. The reader's frames are fixed groups of FRAME_SIZE sample frames, so their times and
 * count come from arithmetic rather than a table.
 */
package app.media.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes readers for RIFF WAVE files with 8 or 16 bit PCM (.wav).
 */
public class WavReaderFactory implements MediaReader.ReaderFactory {

    public static MediaReader.ReaderFactory getFactory() {
        return new WavReaderFactory();
    }

    @Override
    public MediaReader create() {
        return new WavReader();
    }

    @Override
    public String[] getExtensions() {
        return new String[]{"wav"};
    }

    /**
     * Reads the PCM data in frames of FRAME_SIZE sample frames.
     */
    public static class WavReader extends MediaReader {
        // Sample frames (one sample of every channel) in one frame of the reader
        public static final int FRAME_SIZE = 1024;

        public int sampleRate;
        public int channels;
        public int bitDepth;
        /**
         * Byte position of the first sample; it stays zero until the data chunk is found, and that
         * is what ends the chunk loop in load.
         */
        public long dataOffset;
        /**
         * The data chunk's declared size, cut to the bytes the file really holds after dataOffset.
         */
        public long dataLength;

        @Override
        public void load(File f) {
            file = f;
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                byte[] header = new byte[12];
                in.readFully(header);
                if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                    throw new IOException("Not a RIFF WAVE file: " + f.getName());
                }
                byte[] chunk = new byte[8];
                // Chunks are read in file order until the data chunk, so a fmt chunk placed after
                // it is never read and the channels check below fails; a file that ends first
                // makes readFully throw.
                while (dataOffset == 0) {
                    in.readFully(chunk);
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    // An unsigned little-endian 32-bit size, widened to long so sizes above 2^31
                    // stay positive.
                    long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                    if (id.equals("fmt ")) {
                        byte[] format = new byte[(int) size];
                        in.readFully(format);
                        ByteBuffer buffer = ByteBuffer.wrap(format).order(ByteOrder.LITTLE_ENDIAN);
                        // Offsets in the fmt body: 0 is the format tag (1 means PCM), 2 the
                        // channels, 4 the sample rate, 14 the bits per sample.
                        channels = buffer.getShort(2);
                        sampleRate = buffer.getInt(4);
                        bitDepth = buffer.getShort(14);
                        if (buffer.getShort(0) != 1 || (bitDepth != 8 && bitDepth != 16)) {
                            throw new IOException("Only 8 and 16 bit PCM is supported: " + f.getName());
                        }
                    } else if (id.equals("data")) {
                        dataOffset = in.getFilePointer();
                        dataLength = Math.min(size, in.length() - dataOffset);
                    } else {
                        // Chunks are padded to an even size
                        in.seek(in.getFilePointer() + size + (size & 1));
                    }
                }
                if (channels == 0) {
                    throw new IOException("No format chunk in " + f.getName());
                }
                if (dataLength == 0) {
                    throw new IOException("No samples in " + f.getName());
                }
                if (progressListener != null) {
                    progressListener.onProgress(1);
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        public int getBlockAlign() {
            return channels * bitDepth / 8;
        }

        @Override
        public String getMimeType() {
            return "audio/wav";
        }

        @Override
        public int getSampleTime(int i) {
            // Frame i starts i*1024 sample frames in; at 44100 Hz frame 10 starts at
            // 10240000/44100 = 232 ms.
            return (int) ((long) i * FRAME_SIZE * 1000 / sampleRate);
        }

        @Override
        public int getSampleCount() {
            // Rounds up so a partial last frame counts: 16-bit stereo makes a frame 4096 bytes,
            // and 10000 data bytes give (10000+4095)/4096 = 3.
            int frameBytes = FRAME_SIZE * getBlockAlign();
            return (int) ((dataLength + frameBytes - 1) / frameBytes);
        }

        /**
         * Writes the sample frames from startMs for lengthMs as a WAV file of the same format.
         */
        @Override
        public void loadRange(File out, int startMs, int lengthMs) {
            // Dividing by 1000 before multiplying by the block size keeps the offset on a whole
            // sample frame: 1500 ms at 44100 Hz with 4-byte blocks is 66150 frames, or 264600
            // bytes. Start and length are both clamped to the data chunk.
            long start = Math.min(dataLength, (long) startMs * sampleRate / 1000 * getBlockAlign());
            long length = Math.min(dataLength - start, (long) lengthMs * sampleRate / 1000 * getBlockAlign());
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts everything after its own 8 bytes, the 36 header bytes that
            // follow plus the samples; the fmt chunk is the 16-byte PCM form.
            header.put("RIFF".getBytes()).putInt((int) (36 + length)).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * getBlockAlign()).putShort((short) getBlockAlign()).putShort((short) bitDepth)
                    .put("data".getBytes()).putInt((int) length);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream stream = new FileOutputStream(out)) {
                stream.write(header.array());
                in.seek(dataOffset + start);
                byte[] buffer = new byte[8192];
                for (long left = length; left > 0; ) {
                    // Asks for at most what is left, and each write uses the count actually read.
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    stream.write(buffer, 0, read);
                    left -= read;
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
