package com.solvifen.alaya.audio.playback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM to a canonical 44-byte-header WAV file; stop() fills in the sizes.
 */
public class WavRecorder {
    private final File file;
    private RandomAccessFile output;
    private long dataSize;

    public WavRecorder(File file, int sampleRate, int channels) throws IOException {
        this.file = file;
        output = new RandomAccessFile(file, "rw");
        output.setLength(0);
        int byteRate = sampleRate * channels * 2;
        byte[] header = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, (byte) channels, (byte) (channels >> 8),
                0, 0, 0, 0, 0, 0, 0, 0, (byte) (channels * 2), 0, 16, 0,
                'd', 'a', 't', 'a', 0, 0, 0, 0};
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        output.write(header);
    }

    /**
     * Returns the bytes written, or -1 when the file is closed or the write fails.
     */
    public int write(byte[] data) {
        if (output == null) {
            return -1;
        }
        try {
            output.write(data);
            dataSize += data.length;
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Nothing is buffered, so there is nothing to hold back.
     */
    public void pause() throws IOException {
    }

    public void stop() throws IOException {
        if (output == null) {
            return;
        }
        byte[] size = new byte[4];
        putInt(size, 0, (int) (36 + dataSize));
        output.seek(4);
        output.write(size);
        putInt(size, 0, (int) dataSize);
        output.seek(40);
        output.write(size);
        output.close();
        output = null;
    }

    /**
     * Closes and deletes the file.
     */
    public void abort() throws IOException {
        if (output != null) {
            output.close();
            output = null;
        }
        file.delete();
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
