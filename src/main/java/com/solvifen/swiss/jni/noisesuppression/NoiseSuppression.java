/*
 * Wraps a native noise-suppression engine behind an opaque long handle. initialize stores the
 * handle that nativeInit returns, and setParameter, process, getBlockSize and release each pass
 * that same handle back to native code, so initialize must run before any of them.
 */
package com.solvifen.swiss.jni.noisesuppression;

public class NoiseSuppression {
    private long handle;

    static {
        // Runs once when the class is loads; none of the native methods below can be called until
        // this library is bound.
        System.loadLibrary("jni-noisesuppression");
    }

    private native long nativeInit(int sampleRate, int channels, int blockSize);
    private native byte[] nativeProcess(long handle, byte[] buffer, int samples);
    private native int nativeGetBlockSize(long handle);
    private native boolean nativeSetParameter(long handle, float level);
    private native void nativeRelease(long handle);

    public boolean setParameter(float level) {
        return nativeSetParameter(handle, level);
    }

    public void initialize(int sampleRate, int channels, int blockSize) {
        handle = nativeInit(sampleRate, channels, blockSize);
    }

    public byte[] process(byte[] buffer, int samples) {
        return nativeProcess(handle, buffer, samples);
    }

    public void release() {
        nativeRelease(handle);
    }

    public int getBlockSize() {
        return nativeGetBlockSize(handle);
    }
}
