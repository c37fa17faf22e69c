/*
 * Reduces 16-bit PCM to waveform points: addAudioData folds each frame into running minima and
 * maxima and, once onSizeChanged's frames per point are in, passes both ranges to the point hooks
 * and clears them; reset and onSizeChanged drop a half-built point.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solvifen.AppConstants;

/**
 * Turns PCM into waveform points: each point is the lowest and highest sample, scaled to -1..1,
 * of 1/20 s of audio. The left channel goes to addUpperPoint, the right one to addLowerPoint.
 */
public class WaveFormData extends View implements RecordProgressView {
    private static final int POINTS_PER_SECOND = 20;

    private int channels = 2;
    private int framesPerPoint = AppConstants.SAMPLE_RATE / POINTS_PER_SECOND;
    /**
     * Frames in the point being built; it carries across addAudioData calls, so one point can span
     * several buffers.
     */
    private int frames;
    private float upperMin, upperMax, lowerMin, lowerMax;

    public WaveFormData(Context context) {
        super(context);
    }

    public WaveFormData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveFormData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setShowTimeProgress(boolean showTimeProgress) {
    }

    @Override
    public void setTimerListener(ProgressTimerListener timerListener) {
    }

    @Override
    public void onSizeChanged(int channels, int sampleRate) {
        this.channels = channels;
        // Never below 1, so rates under 20 still emit points; at 48000 Hz a point covers 2400
        // frames.
        framesPerPoint = Math.max(1, sampleRate / POINTS_PER_SECOND);
        clearPoint();
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void addAudioData(byte[] pcm) {
        int frameBytes = 2 * channels;
        // A trailing partial frame is dropped, not kept for the next buffer.
        for (int i = 0; i + frameBytes <= pcm.length; i += frameBytes) {
            float left = sample(pcm, i);
            // Mono feeds the same sample to both ranges, so the two halves match.
            float right = channels > 1 ? sample(pcm, i + 2) : left;
            upperMin = Math.min(upperMin, left);
            upperMax = Math.max(upperMax, left);
            lowerMin = Math.min(lowerMin, right);
            lowerMax = Math.max(lowerMax, right);
            if (++frames >= framesPerPoint) {
                addUpperPoint(upperMin, upperMax);
                addLowerPoint(lowerMin, lowerMax);
                clearPoint();
            }
        }
    }

    private static float sample(byte[] pcm, int offset) {
        // Low byte masked, high byte signed: bytes 0x00 0x80 give -32768, so -1.0, and 0xff 0x7f
        // give 32767, just under 1.
        return (short) ((pcm[offset] & 0xff) | (pcm[offset + 1] << 8)) / 32768f;
    }

    private void clearPoint() {
        frames = 0;
        // Starting at zero rather than at extremes keeps 0 inside every point's range.
        upperMin = upperMax = lowerMin = lowerMax = 0;
    }

    public void addUpperPoint(float start, float end) {
    }

    public void addLowerPoint(float start, float end) {
    }

    @Override
    public void reset() {
        clearPoint();
    }
}
