/*
 * Decodes Opus packets through CodecOpus into a reusable 12288-byte PCM buffer and returns each
 * result as a new array. open must come before init and decode; before it, init returns -1 and
 * decode returns null.
 */
package com.solvifen.swiss.jni.codec.impl;

import com.solvifen.swiss.jni.codec.CodecOpus;

public class OpusDecoder implements AudioDecoder {

    @Override
    public int decodeFrame(byte[] in, boolean isRTP) {
        return 0;
    }

    @Override
    public int init(int frequencyIn, int formatIn, int inputSize, int frequencyOut, int formatOut) {
        return codec != null ? codec.initDecode(frequencyIn, formatIn, formatOut) : -1;
    }

    @Override
    public void open() {
        codec = new CodecOpus();
        pcmBuffer = new byte[12288];
    }

    @Override
    public int getSampleRate() {
        return -1;
    }

    @Override
    public void close() {
        if (codec != null) {
            codec.closeDecode();
        }
    }

    @Override
    public long getTimestamp() {
        return -1;
    }

    @Override
    public byte[] decode(byte[] in) {
        if (codec != null && in != null && pcmBuffer != null) {
            // Only the first len bytes are copied out, so each returned array is independent of
            // pcmBuffer, and a non-positive len gives null.
            int len = codec.decode(in, in.length, pcmBuffer);
            if (len > 0) {
                byte[] data = new byte[len];
                System.arraycopy(pcmBuffer, 0, data, 0, data.length);
                return data;
            }
        }
        return null;
    }
    private byte[] pcmBuffer;
    private CodecOpus codec;
}
