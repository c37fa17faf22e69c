package com.solvifen.swiss.sdk.core.mode;

import android.os.SystemClock;

import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.sdk.device2.DeviceEvents;

/**
 * Starts the device stream and hands each decoded PCM block to the listener from a reader thread,
 * with the block's timestamp. onAudioEnd follows the last block once stop is called.
 */
public class RecordingMode implements ActiveMode, Runnable {
    protected DeviceEvents device;
    protected OnAudioDataListener listener;
    private volatile boolean running = false;
    private Thread readerThread;

    public RecordingMode(DeviceEvents device, OnAudioDataListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void start() {
        // Only audio captured from now on is decoded on the timestamped stream.
        device.setSaveThreshold(SystemClock.elapsedRealtime());
        device.startStreaming();
        startReading();
    }

    @Override
    public void start(BitrateMode mode) {
        device.setSaveThreshold(SystemClock.elapsedRealtime());
        device.startStreaming(mode);
        startReading();
    }

    @Override
    public void stop() {
        stopReading();
        device.stopStreaming();
    }

    @Override
    public void stop(BitrateMode mode) {
        stopReading();
        device.stopStreaming(mode);
    }

    private void startReading() {
        running = true;
        readerThread = new Thread(this);
        readerThread.start();
    }

    /**
     * Waits for the reader, so the stop command never frees the codec under a running decode.
     */
    private void stopReading() {
        running = false;
        try {
            readerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            while (running) {
                byte[] pcm = device.getRawData();
                if (pcm != null && pcm.length > 0) {
                    onAudio(pcm, device.getBufferedTime());
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener.onAudioEnd();
    }

    protected void onAudio(byte[] pcm, long timestamp) {
        listener.onAudioData(pcm, timestamp);
    }
}
