/*
 * Wraps a native jitter buffer: open stores the handle that the native init returns, and release
 * passes that same handle to the native delete.
 */
package com.solvifen.swiss.jni.buffer;

public class JitterBuffer {

    private native void delete(long handle);

    private native long init(int sampleRate, int channel, int channelLayout, int durationMs);


    static {
        System.loadLibrary("jni-jitterbuffer");
    }

    private long nativeHandle;

    public void open(int sampleRate, int channel, int channelLayout, int durationMs) {
        nativeHandle = init(sampleRate, channel, channelLayout, durationMs);
    }

    public void release() {
        delete(nativeHandle);
    }
}
