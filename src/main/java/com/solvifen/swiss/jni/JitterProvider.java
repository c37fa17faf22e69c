/*
 * Keeps one process-wide jitter buffer whose frame settings follow the codec type. Callers must
 * call setEnabled(true) before createBuffer, because createBuffer otherwise does nothing. release
 * frees the native buffer and turns the provider off again.
 */
package com.solvifen.swiss.jni;

import com.solvifen.swiss.jni.CodecProvider.CoderType;
import com.solvifen.swiss.jni.buffer.JitterBuffer;
import com.solvifen.swiss.util.SdkLog;

public class JitterProvider {

    /**
     * The holder class waits to build the single instance until getInstance first runs, and the
     * JVM's class initialisation makes that creation happen once.
     */
    private static class Holder {
        protected static JitterProvider INSTANCE = new JitterProvider();
    }

    public static JitterProvider getInstance() {
        return Holder.INSTANCE;
    }

    private JitterBuffer jitterBuffer;
    private int frameMs = 16;
    private int frameBytes = 3072;

    private boolean enabled = false;
    private boolean started = false;
    private int frameCount = 0;
    /**
     * It is public and static, so any reader sees the per-codec value that createBuffer last set
     * without needing the instance.
     */
    public static long durationNanos = 17415000L;

    public void createBuffer(CoderType type) {
        if(enabled) {
            if(jitterBuffer != null) {
                jitterBuffer.release();
            }
            SdkLog.error("JitterProvider","createBuffer:" + type);
            jitterBuffer = new JitterBuffer();
            // SMARTQCELT matches none of these branches, so it keeps whatever frame values the
            // previous call left.
            if(type == CoderType.SBC) {
                frameMs = 16;
                frameBytes = 3072;
                durationNanos = 17415000L;
            } else if(type == CoderType.OPUS) {
                frameMs = 20;
                frameBytes = 3840;
                durationNanos = 20000000L;
            } else if(type == CoderType.QCELT) {
                frameMs = 20;
                frameBytes = 2048;
                durationNanos = 11610000L;
            }
            jitterBuffer.open(44100,2,frameMs,200);
            started = false;
            frameCount = 0;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        // enabled is cleared only when a buffer existed, so calling release with no buffer leaves
        // enabled unchanged.
        if(jitterBuffer != null) {
            jitterBuffer.release();
            jitterBuffer = null;
            enabled = false;
            started = false;
            frameCount = 0;
        }
    }


    public boolean isEnabled() {
        return enabled;
    }
}
