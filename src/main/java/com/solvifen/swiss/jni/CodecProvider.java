package com.solvifen.swiss.jni;

/**
 * Decoder front end. NativeProvider guards every call on a missing codec and returns 0, -1 or null
 * instead of throwing.
 */
public interface CodecProvider {

    /**
     * Feeds one received frame to the codec. Only the smart QCELT decoder acts on it; the other
     * decoders return 0.
     */
    int decodeFrame(byte[] in, boolean isRTP);

    /*
    * @param type
    *         Codec编码类型
    * @param inputSize
    *         每一帧dataInput的大小,单位为byte
    * @param inputFrequency
    *         dataInput数据的采样率,单位为Hz
    * @param inputFormat
    *         dataInput的采样精度,单位为bit
    * @param outputSize
    *         每一帧dataOutput的大小,单位为byte
    * @param outputFrequency
    *         dataOutput数据的采样率,单位为Hz
    * @param outputFormat
    *         dataOutput的采样精度,单位为bit
    * */
    boolean buildCodec(CoderType type, int inputSize, int inputFrequency, int inputFormat, int outputSize, int outputFrequency, int outputFormat);

    /*
        * @param dataInput
        *             数据输入
        * @param formatIn
        *             dataInput的采样精度,单位为bit
        * @param dataOutput
        *             数据输出
        * @param formatOut
        *             dataOutput的采样精度,单位为bit
        * */
    byte[] resample(byte[] dataInput, int formatIn, int dataOutput, int formatOut);
    /** * @param dataInput 数据输入 * @param numChannelIn 输入音频流的通道数
     * @param dataOutput 数据输出 */
    byte[] bypass(byte[] dataInput, int numChannelIn, int dataOutput);

    void releaseCodec();
    /**
     * In NativeProvider this frees the beamformer and resampler but leaves the codec open;
     * releaseCodec must be called separately.
     */
    void releaseAll();
    void releaseBeamformer();//释放beamformer
    void releaseResampler();//释放resample
    int getSampleRate();
    long getTimestamp();
    /**
     * Returns null when no codec has been built or nothing was decoded.
     */
    byte[] decode(byte[] in);
    byte[] beamform(byte[] in);
    enum CoderType {
        SBC,
        OPUS,
        QCELT,
        SMARTQCELT
    }
}
