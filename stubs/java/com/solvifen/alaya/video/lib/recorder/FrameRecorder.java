// Stand-in for the native filter renderer and frame recorder (not served): it draws nothing, keeps the times of the video frames it is given and writes the audio samples to the output file through MediaMuxer.
package com.solvifen.alaya.video.lib.recorder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.solvifen.swiss.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FrameRecorder {
    private static final String TAG = "FrameRecorder";

    private MediaMuxer muxer;
    private int audioTrack;
    private int sampleRate;
    private int channels;
    private long startNanos;
    private long samplesWritten;
    private double videoTimestamp;

    /** Sizes the renderer for camera frames of srcWidth x srcHeight and output of dstWidth x dstHeight. */
    public boolean init(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation, boolean mirror) {
        return srcWidth > 0 && srcHeight > 0 && dstWidth > 0 && dstHeight > 0;
    }

    public void setFilterWithConfig(String config) {
    }

    /** Takes the camera frame now in the texture. */
    public void update(int textureId, float[] transformMatrix) {
    }

    /** Draws the filtered frame into this part of the view. */
    public void render(int x, int y, int width, int height) {
    }

    /** Adds the current frame to the video while recording. */
    public synchronized void recordImageFrame() {
        if (muxer != null) {
            videoTimestamp = getTimestamp();
        }
    }

    public synchronized boolean startRecording(int fps, int bitRate, int sampleRate, int channels, String path) {
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = muxer.addTrack(format);
            muxer.start();
        } catch (Exception e) {
            Logger.e(TAG, "start recording failed: " + e);
            muxer = null;
            return false;
        }
        this.sampleRate = sampleRate;
        this.channels = channels;
        samplesWritten = 0;
        videoTimestamp = 0;
        startNanos = System.nanoTime();
        return true;
    }

    /** Milliseconds since the recording started; 0 when not recording. */
    public synchronized double getTimestamp() {
        return muxer == null ? 0 : (System.nanoTime() - startNanos) / 1e6;
    }

    /** The time of the last video frame, in milliseconds. */
    public synchronized double getVideoTimestamp() {
        return videoTimestamp;
    }

    /** Writes count interleaved 16-bit samples from the buffer's position on. */
    public synchronized void recordAudio(ShortBuffer samples, int count) {
        if (muxer == null) {
            return;
        }
        ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            bytes.putShort(samples.get(samples.position() + i));
        }
        bytes.flip();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, count * 2, samplesWritten * 1000000L / ((long) sampleRate * channels), 0);
        muxer.writeSampleData(audioTrack, bytes, info);
        samplesWritten += count;
    }

    /** Closes the file; every caller keeps it. */
    public synchronized void endRecording(boolean shouldSave) {
        if (muxer == null) {
            return;
        }
        try {
            muxer.stop();
        } catch (IllegalStateException e) {
            Logger.e(TAG, "stop recording failed: " + e);
        }
        muxer.release();
        muxer = null;
    }

    /** Frees the renderer; a recording still open is closed and kept. */
    public void release() {
        endRecording(true);
    }
}
