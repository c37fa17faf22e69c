/*
 * Splits incoming QCELT data into fixed-size frames, decodes each one through CodecQCelt, and
 * joins the PCM into one array. The frame size is the constructor argument plus 4. open must run
 * before init or decode, which otherwise give -1 or null.
 */
package com.solvifen.swiss.jni.codec.impl;

import com.solvifen.swiss.jni.codec.CodecQCelt;
import com.solvifen.swiss.sdk.device.SdkConstants;

public class QCeltDecoder implements AudioDecoder {
    public int rate = SdkConstants.audioReportId;
    public int frameSize = SdkConstants.audioCommandId;


    public QCeltDecoder(int rate) {
        this.rate = rate;
        // For example, a rate of 80 gives 84-byte frames.
        frameSize = rate + 4;
    }

    @Override
    public int decodeFrame(byte[] in, boolean isRTP) {
        return 0;
    }

    @Override
    public int init(int frequencyIn, int formatIn, int inputSize, int frequencyOut, int formatOut) {
        return codec != null ? codec.initDecoder(frequencyIn, formatIn, inputSize, frequencyOut) : -1;
    }

    @Override
    public void open() {
        codec = new CodecQCelt();
        out1 = new byte[20480];
        out2 = new byte[4096];
    }

    @Override
    public int getSampleRate() {
        return codec != null ? codec.getSampleRate() : -1;
    }

    @Override
    public void close() {
        if (codec != null) {
            codec.closeDecoder();
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public byte[] decode(byte[] in) {
        if (codec != null && in != null && out1 != null) {
            int size = frameSize;
            // Only whole frames are decoded: with 84-byte frames, a 250-byte input gives count 2,
            // and the last 82 bytes are not decoded.
            int count = in.length / size;
            byte[] decodeBufferIn = new byte[size];
            byte[] decodeBufferOut = new byte[4096];
            int total = 0;
            while (count > 0) {
                // Frames run front to back, since this index goes 0, 1, and so on as count falls.
                int segment = in.length / size - count;
                System.arraycopy(in, segment * size, decodeBufferIn, 0, size);
                int outLength = codec.decodeFrame(decodeBufferIn, size, decodeBufferOut);
                // A frame that fails to decode (a negative result) adds no output.
                if (outLength < 0) {
                    outLength = 0;
                }
                // Output builds up in out1 at offset total, so one call's decoded bytes must fit
                // in its 20480 bytes.
                System.arraycopy(decodeBufferOut, 0, out1, total, outLength);
                count--;
                total += outLength;
            }
            // Returns null when no frame produced any output.
            if (total > 0) {
                byte[] data = new byte[total];
                System.arraycopy(out1, 0, data, 0, data.length);
                return data;
            }
        }
        return null;
    }

    private CodecQCelt codec;
    private byte[] out1;
    private byte[] out2;

}
