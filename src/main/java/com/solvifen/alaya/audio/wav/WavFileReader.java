/*
 * Reads a WAV file that has a 44-byte header, through RandomAccessFile. openFile checks the RIFF
 * and WAVE tags and the PCM format code, decodes channels, sample rate and data size from
 * little-endian fields, and leaves the file positioned after the header, so read() returns raw
 * sample bytes. stop() and close() both close the file and clear the handle, so openFile must run
 * again before further reads.
 */
package com.solvifen.alaya.audio.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileReader implements AudioFileReader {
    private String fileName;

    private String filePath;

    private long fileSize;

    private long duration;

    // Frequency (samples / second)
    private int sampleRate;

    // Number of channels
    private int channels;

    private RandomAccessFile file;

    // Audio data size
    private int dataSize;

    private byte[] headerBuffer;

    @Override
    public boolean openFile(String path) {
        File rawFile = new File(path);
        fileSize = rawFile.length();
        // Files under 128 bytes are rejected before anything is opened.
        if (fileSize < 128) {
            return false;
        }
        headerBuffer = new byte[44];

        filePath = rawFile.getPath();

        try {
            file = new RandomAccessFile(rawFile, "r");

            file.read(headerBuffer, 0, headerBuffer.length);

            // 读取文件头 4字节：RIFF
            if (!(headerBuffer[0] == 'R' && headerBuffer[1] == 'I' && headerBuffer[2] == 'F' && headerBuffer[3] == 'F')) {
                return false;
            }

            // 读取文件类型 4字节：WAVE
            if (!(headerBuffer[8] == 'W' && headerBuffer[9] == 'A' && headerBuffer[10] == 'V' && headerBuffer[11] == 'E')) {
                return false;
            }

            // Little-endian: byte 21 is the high byte and byte 20 the low one; code 1 is
            // uncompressed PCM.
            int audioFormat = ((headerBuffer[21] & 0xFF) << 8 | (headerBuffer[20] & 0xFF));
            if (audioFormat != 1) {
                return false;
            }
            channels = ((headerBuffer[23] & 0xFF) << 8 | (headerBuffer[22] & 0xFF));
            // For example, bytes 24 to 27 of 0x44, 0xAC, 0x00, 0x00 give 44100.
            sampleRate = ((headerBuffer[27] & 0xFF) << 24 | (headerBuffer[26] & 0xFF) << 16 | (headerBuffer[25] & 0xFF) << 8 | (headerBuffer[24] & 0xFF));
            // 读取数据区大小 4字节
            dataSize = (headerBuffer[43] & 0xFF) << 24 | (headerBuffer[42] & 0xFF) << 16 | (headerBuffer[41] & 0xFF) << 8 | (headerBuffer[40] & 0xFF);
            // Uses the whole file size, header included, at 2 bytes per sample: 1764044 bytes at
            // 44100 Hz stereo is 1764044 / 176400 s, about 10000 ms.
            duration = (long) ((fileSize / ((float) (sampleRate * channels * 2.0))) * 1000f);

            if (audioFormat != 1) {
                return false;
            }
            headerBuffer = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
            headerBuffer = null;
            return false;
        }
    }

    @Override
    public void seek(long timeMillis) throws Exception {

    }

    @Override
    public int read(byte[] outputBuffer) throws Exception {
        // Returns -1 when no file is open; otherwise the count from RandomAccessFile, which is -1
        // at end of file.
        return file != null && outputBuffer != null ? file.read(outputBuffer, 0, outputBuffer.length) : -1;
    }

    @Override
    public void stop() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public String getMimeType() {
        return "audio/wav";
    }

    @Override
    public int getBitRate() {
        return 0;
    }

    @Override
    public String getCodecName() {
        return "WAV";
    }
}
