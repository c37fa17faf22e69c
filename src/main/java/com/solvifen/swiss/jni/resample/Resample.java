/*
 * Wraps a native resampler. The constructor creates the native instance and keeps its handle,
 * process converts a byte buffer through it, and release closes it unless the handle is zero.
 */
package com.solvifen.swiss.jni.resample;

public class Resample {
    private long handle;

    static {
        System.loadLibrary("jni-resample");
    }

    public Resample(int inputSampleRate, int outputSampleRate, int channelConfig) {
        this.handle = init(inputSampleRate, outputSampleRate, channelConfig);
    }
    private native long init(int inputSampleRate, int outputSampleRate, int channelCount);
    private native void close(long handle);
    private native byte[] resample(long handle, byte[] in, int inOffset);

    public byte[] process(byte[] in, int inOffset) {
        return resample(handle, in, inOffset);
    }

    public void release() {
        // A zero handle means no native instance exists, so close is skipped.
        if (handle != 0) {
            close(handle);
        }
    }
}
