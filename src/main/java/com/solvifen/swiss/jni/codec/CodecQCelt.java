/*
 * Binds the native QCELT decoder and holds its handle, so per-frame decoding and closing reach
 * only a decoder that initDecoder has set up.
 */
package com.solvifen.swiss.jni.codec;

public class CodecQCelt {
    /** * 初始化解码器 * @return long类型的句柄 */
    public native static long initDecode(int inputSize, int inputFrequency,int dataFormatIn, int dataFormatOut);
    /** 获取采样率 **/
    public native static int getSampleRate();
    /** * 解码一帧数据 * 返回数值:解码后的长度 */
    public native static int decode (long handle, byte[] dataIn, int dataInSize, byte[] dataOut);
    /**关闭解码器**/
    public native static void closeDecode(long handle);
    /**
     * -1 marks that no decoder exists; decodeFrame then returns -1 and closeDecoder does nothing.
     */
    private long nativeHandle=-1;
    /** * 解码一帧数据 **/
    public int decodeFrame (byte[] in, int inLen, byte[] out) {
        if(nativeHandle >= 0) {
            return decode(nativeHandle, in, inLen, out);
        } else {
            return -1;
        }
    }
    /** * 初始化解码器 **/
    public int initDecoder(int sampleRate, int flag, int frameSize, int rate) {
        nativeHandle = initDecode(sampleRate, flag, frameSize, rate);
        // The long handle is narrowed to int for the return value, while the full value stays in
        // nativeHandle.
        return (int) nativeHandle;
    }
    /** * 关闭解码器 **/
    public void closeDecoder() {
        if(nativeHandle >= 0) {
            closeDecode(nativeHandle);
        }
    }
    static {
        System.loadLibrary("jni-qcelt");
    }
}
