package com.solvifen.swiss.jni.codec;

public class CodecSbc {
    /** Native decoder, set by SbcInit and cleared by SbcExit. */
    private long handle;
    /** * 初始化解码器 **/
    public native void SbcInit(int flags);
    /** * 解码输入中的所有帧 * 返回数值:解码后的长度 */
    public native int SbcDecode(byte[] dataIn, int dataInSize, byte[] dataOut);
    /**关闭解码器**/
    public native void SbcExit();
    static {
        System.loadLibrary("jni-sbc");
    }
}
