/*
 * Reads an ADTS-framed AAC file frame by frame and turns each frame into PCM with an AacCodec
 * whose decoder the constructor starts. openFile checks the first header's sync word and takes the
 * sample rate and channel count from that header. It takes the duration from MediaPlayer, then
 * keeps a RandomAccessFile open. read and readFrame parse each frame's length from its 7-byte
 * header, read the rest and pass the frame to the codec. openFile must succeed before reads return
 * data, and close also releases the decoder, so the reader is not reused after it.
 */
package com.solvifen.alaya.audio.wav;

import android.media.MediaPlayer;

import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.audio.playback.ReadEndListener;
import com.solvifen.alaya.audio.util.AudioFileInfo;
import com.solvifen.swiss.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @FileName: com.solvifen.alaya.audio.wav.AacRandomAccessReader.java
 * @Description: 使用{@code RandomAccessFile}读取
 * Aac文件，seek跳转时非常快
 */
public class AacRandomAccessReader implements AudioFileReader {

    private String filePath;
    private long fileSize;
    private long duration;
    private String fileName;
    private int channelCount = 2, sampleRate = 44100, bitRate = 128000,
            sampleCount;
    private AudioFileInfo audioFileInfo;

    private byte[] header;

    private AacCodec codec;
    private RandomAccessFile file;
    /**
     * Called by readFrame at end of file and by seek past the end; read returns -1 at the end
     * without calling it.
     */
    private ReadEndListener listener;

    public AacRandomAccessReader() {
        codec = new AacCodec();
        this.codec.initDecoder();
    }

    @Override
    public boolean openFile(String path) {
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
            // ADTS frames begin with twelve set bits, so the first byte and the high nibble of the
            // second must give 4095; 0xFF and 0xF1 give 0xFF0 | 0xF = 4095.
            int syncWord = (0xff & header[0]) << 4 | (header[1] >> 4 & 0x0f);
            if (syncWord != 4095) {
                inputStream.close();
                return false;
            }

            // The index is mapped to Hz; a reserved index is kept as the raw index value.
            sampleRate = (header[2] & 0x3c) >> 2;
            if (sampleRate < AacStreamReader.SAMPLE_RATES.length) {
                sampleRate = AacStreamReader.SAMPLE_RATES[sampleRate];
            }

            // The three-bit channel configuration spans the low bit of the third byte and the top
            // two bits of the fourth; 0x50 and 0x80 give 0 << 2 | 2 = 2.
            channelCount = (header[2] & 1) << 2 | (header[3] & 0xc0) >> 6;
            fileName = audioFile.getName();
            // Zero or less when the probe fails, which sends every seek to the start.
            duration = probeDuration(audioFile.getPath());
            inputStream.close();
            header = null;

            // The header stream is closed above; frames are read through this separate file, which
            // starts at offset 0, so the first header is read again.
            file = new RandomAccessFile(audioFile, "r");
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
        if (file != null && readBuffer != null) {
            int ret = file.read(readBuffer, 0, 7);
            if (ret != -1) {
                // The 13-bit frame length, header included: the two low bits of byte 3, all of
                // byte 4 and the three high bits of byte 5. Bytes 0x80, 0x2E, 0x3F give 0 | 368 |
                // 1 = 369.
                int size = ((readBuffer[3] & 0x3) << 11)
                        | ((readBuffer[4] & 0xff) << 3) | ((readBuffer[5] & 0xe0) >> 5);
                if (size < 7 || size > readBuffer.length)
                    return -1;
                ret = file.read(readBuffer, 7, size - 7);
                byte[] pcm = codec.decode(readBuffer, size);
                if (null == pcm)
                    return -1;
                System.arraycopy(pcm, 0, buffer, 0, Math.min(pcm.length, buffer.length));
                return Math.min(pcm.length, buffer.length);
            }
        }
        return -1;
    }

    /**
     * Scans one byte at a time for the fixed three-byte frame start before decoding. The scan
     * holds a lock on the class, shared by every instance. End of file during the scan calls the
     * listener and returns null.
     */
    public byte[] readFrame() throws Exception {
        if (file != null) {
            byte[] buffer = new byte[1024];
            synchronized (AacRandomAccessReader.class) {
                boolean error = false;
                boolean find = false;
                while (!find) {
                    int count = file.read(buffer, 0, 1);
                    if (count == 1 && (buffer[0] & 0xff) == 0xff) {
                        count = file.read(buffer, 1, 1);
                        if (count == 1 && (buffer[1] & 0xff) == 0xf1) {
                            count = file.read(buffer, 2, 1);
                            if (count == 1 && (buffer[2] & 0xff) == 0x50) {
                                find = true;
                            } else if (count < 0) {
                                error = true;
                            }
                        } else if (count < 0) {
                            error = true;
                        }
                    } else if (count < 0) {
                        error = true;
                    }

                    if (error) {
                        if (null != listener)
                            listener.onReadEnd();
                        return null;
                    }
                }
            }

            // Reads header bytes 3 to 6 after the three matched bytes. Frames longer than 1000
            // bytes are rejected, which keeps them inside the 1024-byte buffer.
            int ret = file.read(buffer, 3, 4);
            if (ret > 0) {
                int size = ((buffer[3] & 0x3) << 11) | ((buffer[4] & 0xff) << 3)
                        | ((buffer[5] & 0xe0) >> 5);
                if (size < 7 || size > 1000)
                    return null;
                ret = file.read(buffer, 7, size - 7);
                if (ret > 0) {
                    // The result is the codec's shared decode array, so a caller must use or copy
                    // it before the next decode.
                    buffer = codec.decode(buffer, size);
                    if (buffer == null || buffer.length <= 0) {
                        buffer = null;
                    }
                } else {
                    buffer = null;
                }
                return buffer;
            }
        }
        return null;
    }

    @Override
    public void seek(long timeMillis) {
        // Maps time to a proportional byte offset. Example: seeking to 30000 in a 60000 ms,
        // 960000-byte file gives offset 480000. With no known duration the offset is the start.
        // The offset usually lands mid-frame, and readFrame resynchronises on the pattern.
        long readSize = this.duration > 0 ? timeMillis * fileSize / this.duration : 0;

        // Taken when duration is positive and the time reaches or passes it. The pointer is left
        // where it was and only the listener is told.
        if (readSize >= fileSize) {
            if (null != listener) {
                listener.onReadEnd();
            }
            return;
        }
        if (null == file)
            return;
        try {
            file.seek(readSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() throws IOException {
        Logger.e("ReadFileAAC", "stop");
        if (file != null) {
            file.close();
            file = null;
        }
        if (audioFileInfo != null) {
            audioFileInfo = null;
        }
    }

    @Override
    public void close() throws IOException {
        // This also clears the codec's coder, so this instance cannot decode again even after
        // openFile.
        stop();
        if (codec != null) {
            codec.releaseDecoder();
            codec.clearCoder();
        }
    }

    /**
     * Prepares a MediaPlayer synchronously to read the length in milliseconds; an IOException
     * gives 0, and the player is released in every case.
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
