/*
 * Reads an ADTS-framed AAC file through a FileInputStream and decodes each frame to PCM with an
 * AacCodec started in the constructor. openFile validates the first header and reads format fields
 * and duration as the random-access reader does, then opens a stream at offset 0. readFrame scans
 * for the 0xFF 0xF1 pair, reads the frame, decodes it and then sleeps for the frame's share of the
 * duration. Because a stream cannot move backwards, seek rewinds through the stream's channel and
 * skips whole frames forward. SAMPLE_RATES is shared with the random-access reader.
 */
package com.solvifen.alaya.audio.wav;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.audio.playback.ReadEndListener;
import com.solvifen.alaya.audio.util.AudioFileInfo;
import com.solvifen.swiss.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @FileName: com.solvifen.alaya.audio.wav.AacStreamReader.java
 * @Description: 使用{@code FileInputStream}读取
 * Aac文件，seek跳转时已不是很快
 */
public class AacStreamReader implements AudioFileReader {

    private String filePath;
    private long fileSize;
    private long duration;
    private String fileName;
    private int channelCount = 2, sampleRate = 44100, bitRate = 128000,
            sampleCount;
    private AudioFileInfo audioFileInfo;

    private byte[] header;

    private AacCodec codec;
    private ReadEndListener listener;

    private FileInputStream input;
    /**
     * Counts loop passes in skipBytes. Nothing resets it, so it grows across seeks, and it is only
     * logged.
     */
    private int frameCount = 0;

    // ADTS sampling frequency index to Hz.
    static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    public AacStreamReader() {
        codec = new AacCodec();
        this.codec.initDecoder();
    }

    @Override
    public boolean openFile(String path) {
        // A stream left by an earlier openFile is closed first; a failure there is only logged.
        if (null != input) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.e("ReadFileAAC", "openFile");
        File audioFile = new File(path);
        fileSize = audioFile.length();
        if (fileSize < 128) {
            return false;
        }

        header = new byte[7];
        try {
            FileInputStream inputStream = new FileInputStream(audioFile);
            inputStream.read(header, 0, header.length);
            int syncWord = (0xff & header[0]) << 4 | (header[1] >> 4 & 0x0f);
            if (syncWord != 4095) {
                inputStream.close();
                return false;
            }

            sampleRate = (header[2] & 0x3c) >> 2;
            // The table has 13 entries, so indexes 13 to 15 stay as the raw index value; index 4
            // gives 44100.
            if (sampleRate < SAMPLE_RATES.length) {
                sampleRate = SAMPLE_RATES[sampleRate];
            }

            channelCount = (header[2] & 1) << 2 | (header[3] & 0xc0) >> 6;
            fileName = audioFile.getName();
            duration = probeDuration(audioFile.getPath());
            inputStream.close();
            header = null;

            // The fresh stream starts at offset 0, so the first readFrame finds the first header
            // again.
            this.input = new FileInputStream(audioFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            header = null;
            return false;
        }
    }

    @Override
    public int read(byte[] buffer) throws Exception {
        byte[] readBuffer = new byte[4096];
        if (input != null && readBuffer != null) {
            int ret = input.read(readBuffer, 0, 7);
            if (ret != -1) {
                int size = ((readBuffer[3] & 0x3) << 11)
                        | ((readBuffer[4] & 0xff) << 3) | ((readBuffer[5] & 0xe0) >> 5);
                if (size < 7 || size > readBuffer.length)
                    return -1;
                ret = input.read(readBuffer, 7, size - 7);
                byte[] pcm = codec.decode(readBuffer, size);
                if (null == pcm)
                    return -1;
                System.arraycopy(pcm, 0, buffer, 0, Math.min(pcm.length, buffer.length));
                return Math.min(pcm.length, buffer.length);
            }
        }
        return -1;
    }

    public byte[] readFrame() throws Exception {
        // With no bytes available, the listener is called and null is returned, as when the scan
        // hits end of file.
        if (input != null && input.available() > 0) {
            // buffer[1] starts at 0 in the new array, so the first shift cannot form a false 0xFF
            // 0xF1 pair.
            byte[] buffer = new byte[4096];
            do {
                // Reads one byte at a time until the last two are 0xFF 0xF1; the end of the file
                // ends the scan as no bytes available would.
                buffer[0] = buffer[1];
                if (this.input.read(buffer, 1, 1) < 0) {
                    if (null != listener)
                        listener.onReadEnd();
                    return null;
                }
            } while (!(((buffer[0] & 0xff) == 0xff) && ((buffer[1] & 0xff) == 0xf1)));
            // The two sync bytes already sit in slots 0 and 1; this fills header slots 2 to 6.
            int ret = this.input.read(buffer, 2, 5);
            if (ret > 0) {
                int size = ((buffer[3] & 0x3) << 11) | ((buffer[4] & 0xff) << 3)
                        | ((buffer[5] & 0xe0) >> 5);
                if (size < 7 || size > buffer.length)
                    return null;
                ret = this.input.read(buffer, 7, size - 7);
                // The frame's share of the duration in milliseconds, from its share of the file
                // size: a 369-byte frame in a 960000-byte, 60000 ms file gives 22140000 / 960000 =
                // 23.
                int pauseTime = (int) ((size * duration) / fileSize);
                buffer = codec.decode(buffer, size);
                if (buffer != null && buffer.length > 0) {
                    // Sleeping after each decoded frame paces delivery near playing speed and
                    // blocks the calling thread for that long.
                    SystemClock.sleep(pauseTime);
                    return buffer;
                } else {
                    // A failed decode returns null but, unlike end of input, does not call the
                    // listener.
                    buffer = null;
                }
            }
        } else if (null != listener) {
            listener.onReadEnd();
        }
        return null;
    }

    @Override
    public void seek(long timeMillis) {
        // Same proportional mapping as a byte offset, which skipBytes counts from the file start.
        // A target at or past the end skips the whole file. With no known duration the target is
        // the start.
        long readSize = this.duration > 0 ? timeMillis * fileSize / this.duration : 0;

        Logger.e("ReadFileAAC", "readDuration = " + timeMillis);
        Logger.e("ReadFileAAC", "fileSize = " + fileSize);
        Logger.e("ReadFileAAC", "duration = " + this.duration);
        Logger.e("ReadFileAAC", "readSize = " + readSize);

        // Clamping to fileSize passes the guard in skipBytes, so a target at or past the end skips
        // frames up to the end of the file.
        skipBytes(readSize >= fileSize ? fileSize : readSize);

        Logger.e("ReadFileAAC", "frameCount = " + frameCount);
    }

    /**
     * Skips whole frames from the file start, so it can pass the target by up to one frame. A frame
     * whose length is under 7 or over 4096, or the end of the file, ends the skip early.
     */
    private void skipBytes(long readSize) {
        if (null == input || readSize > fileSize)
            return;
        try {
            byte[] buffer;
            int size;
            long readCount = 0;
            // The stream cannot move backwards, so the skip rewinds through its channel, which
            // shares the stream's position, and counts forward from offset 0.
            this.input.getChannel().position(0);
            while (readCount < readSize) {
                // A new array for each frame resets buffer[1] to 0, so the scan cannot match a
                // stale byte.
                buffer = new byte[4096];
                do {
                    buffer[0] = buffer[1];
                    if (this.input.read(buffer, 1, 1) < 0)
                        return;
                } while (!(((buffer[0] & 0xff) == 0xff) && ((buffer[1] & 0xff) == 0xf1)));
                int ret = this.input.read(buffer, 2, 5);
                if (ret != -1) {
                    size = ((buffer[3] & 0x3) << 11) | ((buffer[4] & 0xff) << 3)
                            | ((buffer[5] & 0xe0) >> 5);
                    if (size < 7 || size > buffer.length)
                        break;
                    ret = this.input.read(buffer, 7, size - 7);
                    // readCount sums frame lengths, not bytes scanned. With a target of 1000 and
                    // 369-byte frames, three frames give 1107, and the stream stops at the start
                    // of the fourth.
                    readCount += size;
                }
                frameCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() throws IOException {
        // With the stream gone, later readFrame calls report end of input to the listener.
        Logger.e("ReadFileAAC", "stop");
        if (input != null) {
            input.close();
            input = null;
        }
        if (audioFileInfo != null) {
            audioFileInfo = null;
        }
    }

    @Override
    public void close() throws IOException {
        // This also clears the codec's coder, so this instance cannot decode again.
        stop();
        if (codec != null) {
            codec.releaseDecoder();
            codec.clearCoder();
        }
    }

    /**
     * Length in milliseconds from a synchronously prepared MediaPlayer; it is 0 on an IOException,
     * and the player is always released.
     */
    public static long probeDuration(String path) {
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            player.release();
        }
        return duration;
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
        // Returns null, as no method here assigns filePath.
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    public void setListener(ReadEndListener listener) {
        this.listener = listener;
    }

    @Override
    public String getMimeType() {
        return "audio/aac";
    }

    @Override
    public String getCodecName() {
        return "AAC";
    }
}
