/*
 * Lazily created singleton that forwards PCM and MP3 byte processing to a NativeProvider. process
 * resamples, decode calls bypass and postProcess calls beamform, and each returns an empty array
 * when no provider is held. start, stop and reset call releaseAll, releaseResampler and
 * releaseBeamformer on the provider.
 */
package com.solvifen.swiss.core;

import com.solvifen.swiss.jni.CodecProvider;
import com.solvifen.swiss.jni.NativeProvider;

/**
 * 音频处理器
 */

public class AudioProcessor {
    private CodecProvider processor;

    private AudioProcessor() {
        processor = new NativeProvider();
    }

    public static AudioProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public byte[] process(byte[] pcm, int offset, int length, int batchMode) {
        if (processor == null) {
            return new byte[0];
        }

        return processor.resample(pcm, offset, length, batchMode);
    }

    public byte[] decode(byte[] mp3, int offset, int length) {
        if (processor == null) {
            return new byte[0];
        }
        return processor.bypass(mp3, offset, length);
    }

    public void start() {
        if (processor != null) {
            processor.releaseAll();
        }
    }

    public void stop() {
        if (processor != null) {
            processor.releaseResampler();
        }
    }

    public void reset() {
        if (processor != null) {
            processor.releaseBeamformer();
        }
    }

    public byte[] postProcess(byte[] pcm) {
        if (processor == null) {
            return new byte[0];
        }

        return processor.beamform(pcm);
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final AudioProcessor INSTANCE = new AudioProcessor();
    }
}
