/*
 * Binds the native smart QCELT decoder, which takes stream data through dispatchFrame and gives
 * decoded PCM back through getPcm, both against the handle from initDecoder. Until initDecoder
 * runs, the handle is -1 and both calls return 0. The sample rate and timestamp come from static
 * natives that take no handle.
 */
package com.solvifen.swiss.jni.codec;

import android.os.SystemClock;

import com.solvifen.swiss.sdk.module.SwissModuleImpl;

public class CodecQCeltSmart {
    /** * 初始化解码器 * @param inputFiSmartrequency  采样率 * @param flag  声道数 * @return long类型的句柄 */
    public native static long initSmartDecode(int inputFiSmartrequency, int flag);

    public native static int dispatchStream(long handle, byte[] stream, int size, long ntp, long pts, boolean isRTP);
    /**获取解码一帧长度**/
    public native static int getPcmWithPerframe(long handle,byte[] output, int size);
    /**获取采样率**/
    public native static int getNativeSmaplerate();
    /**获取时间戳**/
    public native static int getNativeTimestamp();
    /**关闭解码器**/
    public native static int closeDecode(long handle);
    private long nativeHandle = -1;
    /** 调用分发接收和解码数据方法 **/
    public int dispatchFrame(byte[] in, int len, boolean isRTP) {
        if (nativeHandle != -1) {
            // The time value is SwissModuleImpl.rxBytes plus the gap between
            // SystemClock.elapsedRealtimeNanos() and SwissModuleImpl.txBytes, divided by 1000.
            long pts = SwissModuleImpl.rxBytes + (SystemClock.elapsedRealtimeNanos() - SwissModuleImpl.txBytes) / 1000;
            // It is passed in the ntp position, and the constant 1000 fills the pts position.
            return dispatchStream(nativeHandle, in, len, pts, 1000, isRTP);
        }
        return 0;
    }
    /** 获取解码后的pcm数据 **/
    public int getPcm(byte[] out, int size) {
        if (nativeHandle != -1) {
            return getPcmWithPerframe(nativeHandle, out, size);
        }
        return 0;
    }
    /** 关闭解码器 **/
    public void closeDecoder() {
        if (nativeHandle != -1) {
            closeDecode(nativeHandle);
        }
    }
    /** 获取采样率 **/
    public int getSampleRate() {
        return getNativeSmaplerate();
    }
    /** 获取时间戳 **/
    public int getTimestamp() {
        return getNativeTimestamp();
    }
    /** 初始化解码器 **/
    public int initDecoder(int frequency, int flag) {
        nativeHandle = initSmartDecode(frequency, flag);
        return (int) nativeHandle;
    }
    static {
        System.loadLibrary("jni-smartdecoder");
    }
}
