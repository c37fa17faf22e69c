package com.solvifen.swiss.jni.codec;

public class CodecOpus {
    /** Native decoder, set by initDecode and cleared by closeDecode. */
    private long handle;
    /** * 初始化解码器 * 返回数值:0 成功 */
    public native int initDecode(int sampleRate, int channels, int mode);
    /** * 解码一个包 * 返回数值:解码后的长度 */
    public native int decode(byte[] dataIn, int dataInSize, byte[] dataOut);
    /**关闭解码器**/
    public native void closeDecode();
    static {
        System.loadLibrary("jni-opus");
    }
}
