/*
 * Singleton that passes two-channel audio byte buffers through a native noise suppressor running
 * at 48000 Hz, converting sample rates around it with a pair of resamplers. The constructor calls
 * init, which builds the suppressor and resamplers; setNoiseLevel switches suppression on or off
 * and sets its strength; process is then called once per chunk. Because suppression works on
 * fixed-size blocks, bytes that don't fill a block are carried over to the next call in a pending
 * buffer, so output chunk sizes can differ from input sizes. release frees the native objects and
 * init can rebuild them afterwards.
 */
package com.solvifen.swiss.noise;

import com.solvifen.swiss.core.model.NoiseLevel;
import com.solvifen.swiss.jni.noisesuppression.NoiseSuppression;
import com.solvifen.swiss.jni.resample.Resample;
import com.solvifen.swiss.sdk.device.SdkConstants;

public class NoiseProcessor {
    private NoiseSuppression noiseSuppression;
    private boolean enabled = false;
    /**
     * init always sets 4; computeLevel only maps levels in mode 4, otherwise it returns 0 and
     * leaves enabled untouched.
     */
    private int mode = 4;
    private static NoiseProcessor instance;
    private Resample downResampler, upResampler;
    /**
     * Bytes from earlier calls that did not fill a whole suppression block; pendingLength counts
     * them and stays below the block size.
     */
    private byte[] pendingBuffer;
    private int pendingLength;
    /**
     * Target output rate for process; starts at the SDK rate and is changed by setSampleRate.
     */
    private int sampleRate = SdkConstants.sampleRate;
    /**
     * Starts at -1, which computeLevel never returns, so the first setNoiseLevel call always
     * reaches the native setter.
     */
    private int currentLevel=-1;

    /**
     * Creates the shared instance on first call; because the constructor runs init, the native
     * objects exist before any other method is used.
     */
    public static NoiseProcessor getInstance() {
        if (instance == null) {
            instance = new NoiseProcessor();
        }
        return instance;
    }

    private NoiseProcessor() {
        init();
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setNoiseLevel(NoiseLevel level) {
        int levelDB = computeLevel(level);
        if (currentLevel == levelDB) {
            return;
        }
        // The native parameter is the level divided by ten: MEDIUM gives 1, so 0.1f; HIGHT gives
        // 2, so 0.2f. enabled was already updated by computeLevel, so OFF takes effect even when
        // this call is skipped.
        noiseSuppression.setParameter(levelDB / 10.0f);
        currentLevel = levelDB;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    private int computeLevel(NoiseLevel level) {
        int levelDB = 0;
        if (mode == 4) {
            enabled = true;
            switch (level) {
                case OFF:
                    levelDB = 0;
                    enabled = false;
                    break;
                case MEDIUM:
                    levelDB = 1;
                    break;
                case HIGHT:
                    levelDB = 2;
                    break;
            }
        }
        return levelDB;
    }

    public byte[] process(byte[] data, int sampleRate) {
        // Null or empty input is returned as given.
        if (data != null && data.length > 0) {
            byte[] down = null;
            // Input at the SDK rate goes through the 44100-to-48000 resampler when suppression is
            // on or the output rate differs; the local sampleRate then tracks the buffer's current
            // rate.
            if (sampleRate == SdkConstants.sampleRate && (enabled || this.sampleRate != SdkConstants.sampleRate)) {
                down = downResampler.process(data, data.length);
                sampleRate = 48000;
            }
            if (noiseSuppression != null && enabled) {
                // The same block size was used to allocate pendingBuffer in init.
                int blockSize = noiseSuppression.getBlockSize();
                if (down != null) {
                    data = down;
                    down = null;
                }
                int dataLength = data.length;
                if (dataLength + pendingLength >= blockSize) {
                    // Only whole blocks are output: with blockSize 1920, 500 pending and 4000 new
                    // bytes, 4500 total gives 2 blocks, so 3840 bytes out and 660 kept.
                    int ns_Length = ((dataLength + pendingLength) / blockSize) * blockSize;
                    byte[] outData = new byte[ns_Length];
                    int offset = 0;
                    int outOffset = 0;
                    byte[] ns_in = new byte[blockSize];
                    // Suppress whole blocks; the remainder is kept for the next call
                    do {
                        if (pendingLength > 0) {
                            System.arraycopy(pendingBuffer, 0, ns_in, 0, pendingLength);
                            // Pending bytes fill the front of the first block so the stream stays
                            // in order, and offset then points at the first unused byte of data;
                            // this runs at most once per call because pendingLength is cleared.
                            offset = blockSize - pendingLength;
                            System.arraycopy(data, 0, ns_in, pendingLength, offset);
                            pendingLength = 0;
                        } else {
                            System.arraycopy(data, offset, ns_in, 0, blockSize);
                            offset += blockSize;
                        }
                        byte[] ns_out = noiseSuppression.process(ns_in, ns_in.length);
                        System.arraycopy(ns_out, 0, outData, outOffset, blockSize);
                        outOffset += blockSize;
                    } while (dataLength - offset >= blockSize);
                    // The loop condition leaves fewer than blockSize bytes here, so they fit in
                    // pendingBuffer.
                    if (offset < dataLength) {
                        pendingLength = (dataLength - offset);
                        System.arraycopy(data, offset, pendingBuffer, 0, pendingLength);
                    }
                    down = outData;
                } else {
                    // Less than one block in all: the chunk waits behind the pending bytes and
                    // nothing goes out yet.
                    System.arraycopy(data, 0, pendingBuffer, pendingLength, dataLength);
                    pendingLength += dataLength;
                    // The caller gets no audio for this call; the bytes come out once a later
                    // chunk completes a block.
                    down = new byte[0];
                }
            }

            // Converts to the configured output rate when the buffer's rate differs: upResampler
            // (48000 to 44100) when the target is the SDK rate, downResampler otherwise.
            if (sampleRate != this.sampleRate) {
                if (this.sampleRate == SdkConstants.sampleRate && upResampler != null) {
                    if (down != null) {
                        data = down;
                        down = null;
                    }
                    data = upResampler.process(data, data.length);
                }
                if (this.sampleRate != SdkConstants.sampleRate && downResampler != null) {
                    if (down != null) {
                        data = down;
                    }
                    data = downResampler.process(data, data.length);
                }
            } else {
                // Rates already match, so the suppressed or converted buffer, if any, replaces the
                // input.
                if (down != null) {
                    data = down;
                    down = null;
                }
            }
        }
        return data;
    }

    /**
     * 初始化降噪模块
     */
    public void init() {
        if (noiseSuppression == null) {
            noiseSuppression = new NoiseSuppression();
            mode = 4;
            if (mode == 4) {
                // Resamplers are built for two channels in each direction between 44100 and 48000
                // Hz, since the suppressor itself runs at 48000 Hz.
                downResampler = new Resample(44100, 48000, 2);
                upResampler = new Resample(48000, 44100, 2);
                noiseSuppression.initialize(mode, 48000, 2);
            } else {
                noiseSuppression.initialize(mode, 44100, 2);
            }
            pendingBuffer = new byte[noiseSuppression.getBlockSize()];
            pendingLength = 0;
        }
    }

    /**
     * Does nothing unless init built the suppressor; nulling the fields lets a later init call
     * rebuild everything.
     */
    public void release() {
        if (noiseSuppression != null) {
            noiseSuppression.release();
            noiseSuppression = null;
            if (pendingBuffer != null) {
                pendingBuffer = null;
                pendingLength = 0;
            }
            if (downResampler != null) {
                downResampler.release();
                downResampler = null;
            }
            if (upResampler != null) {
                upResampler.release();
                upResampler = null;
            }
        }
    }
}
