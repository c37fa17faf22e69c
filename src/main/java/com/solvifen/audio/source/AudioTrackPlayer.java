/*
 * Plays 16-bit PCM through a streaming AudioTrack and estimates the playback position from the
 * bytes written. open creates and starts the track once. write gathers incoming bytes in a direct
 * buffer and hands the track whole chunks of the minimum buffer size, keeping the rest for the
 * next call. close releases the track and resets the byte count.
 */
package com.solvifen.audio.source;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solvifen.swiss.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @FileName: com.solvifen.audio.source.AudioTrackPlayer.java
 * @Description: AudioTrack播放器
 */
public class AudioTrackPlayer {
    private AudioTrack track;
    private ByteBuffer buffer;
    private byte[] chunk;
    private double bytesWritten;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channelConfig;

    public AudioTrackPlayer() {
    }

    /**
     * Returns the platform minimum buffer size, or -1 when a track is already open; the track's
     * own buffer is twice that size.
     */
    public int open(int channelCount, int sampleRateInHz) {
        int audioMinBufferSize = -1;
        if (null == track) {
            if (channelCount == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if (channelCount == 2) {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }

            audioMinBufferSize = android.media.AudioTrack.getMinBufferSize(
                    sampleRateInHz, channelConfig, audioFormat);
            int bufferSize = audioMinBufferSize * 2;

            track = new android.media.AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                    audioFormat, bufferSize,
                    android.media.AudioTrack.MODE_STREAM);
            chunk = new byte[audioMinBufferSize];
            buffer = ByteBuffer.allocateDirect(bufferSize);

            Logger.e("AudioTrackDevice", "audioMinBufferSize = "
                    + audioMinBufferSize);
            track.play();
        }
        return audioMinBufferSize;
    }

    /**
     * The bytes must fit in the space left in the direct buffer, or put throws
     * BufferOverflowException. Returns the last track.write result, or -1 when no whole chunk was
     * ready.
     */
    public int write(byte[] bytes) throws Exception {
        int samples = -1;
        if (bytes.length > 0 && track != null && buffer != null && chunk != null) {
            buffer.put(bytes);
            buffer.flip();
            while (buffer.remaining() / chunk.length > 0) {
                buffer.get(chunk);
                samples = track.write(chunk, 0, chunk.length);
                addBytesWritten(chunk.length);
            }
            buffer.compact();
        }
        return samples;
    }

    public void close() throws IOException {
        if (track != null) {
            track.flush();
            track.release();
            track = null;
        }
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        if (chunk != null) {
            chunk = null;
        }
        bytesWritten = 0;
        setBytesWritten(bytesWritten);
    }

    public void addBytesWritten(double bytesWritten) {
        this.bytesWritten += bytesWritten;
        setBytesWritten(this.bytesWritten);
    }

    public double getBytesWritten() {
        return bytesWritten;
    }

    public void setBytesWritten(double bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    /**
     * Counts bytes written, so it includes data still queued in the track. Example: 352800 bytes
     * in stereo at 44100 Hz give 352800 / 4 / 44100 × 1000 = 2000 ms.
     */
    public double getPositionMillis() {
        double millis = 0;
        if (track != null) {
            double pcmFrameSize = track.getChannelCount() * 2;
            millis = ((getBytesWritten() / pcmFrameSize) / track
                    .getSampleRate()) * 1000;
        }
        return millis;
    }
}
