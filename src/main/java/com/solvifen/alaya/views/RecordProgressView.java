package com.solvifen.alaya.views;

/**
 * The waveform view a recorder drives: countdown, PCM format, PCM data and reset.
 */
public interface RecordProgressView {

    /**
     * true runs the 3-2-1 countdown before recording; false starts at once.
     */
    void setShowTimeProgress(boolean showTimeProgress);

    void setTimerListener(ProgressTimerListener timerListener);

    /**
     * Sets the format of the PCM that follows and starts the countdown (or the wave at once).
     */
    void onSizeChanged(int channels, int sampleRate);

    /**
     * 0 once the countdown is over and PCM is being recorded.
     */
    int getIndex();

    /**
     * 16-bit little-endian interleaved PCM in the format set by onSizeChanged.
     */
    void addAudioData(byte[] pcm);

    void reset();

    interface ProgressTimerListener {
        /**
         * The countdown is over and recording has really begun.
         */
        void onTimerFinish();
    }
}
