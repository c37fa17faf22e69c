/*
 * Adapts CodecQCeltSmart to AudioDecoder: decodeFrame feeds stream data in, and decode pulls
 * decoded PCM out into the caller's array. After close the codec is null, so calls return 0, -1 or
 * null.
 */
package com.solvifen.swiss.jni.codec.impl;

import com.solvifen.swiss.jni.codec.CodecQCeltSmart;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;

public class SmartQCeltDecoder implements AudioDecoder {
    public static final String TAG = "d";

    @Override
    public int decodeFrame(byte[] in, boolean isRTP) {
        return codec != null && in != null ? codec.dispatchFrame(in, in.length, isRTP) : 0;
    }

    @Override
    public int init(int frequencyIn, int formatIn, int inputSize, int frequencyOut, int formatOut) {
        // frequencyIn and inputSize are passed on as the frequency and the flag, and the other
        // arguments are not used.
        return codec != null ? codec.initDecoder(frequencyIn, inputSize) : -1;
    }

    @Override
    public void open() {
        codec = new CodecQCeltSmart();
    }

    @Override
    public int getSampleRate() {
        return codec != null ? codec.getSampleRate() : -1;
    }

    @Override
    public void close() {
        if (codec != null) {
            codec.closeDecoder();
            codec = null;
        }
    }

    @Override
    public long getTimestamp() {
        return codec != null ? PacketFactory.ntpOffset + codec.getTimestamp() : -1;
    }

    @Override
    public byte[] decode(byte[] in) {
        if (codec != null) {
            if (in == null) {
                return null;
            }
            // The caller's array is the output buffer: when len is positive, the same array is
            // returned at its full length and is not trimmed to len.
            int len = codec.getPcm(in, in.length);
            byte[] data = null;
            if (len > 0) {
                data = in;
            }
            return data;
        } else {
            return null;
        }
    }

    private CodecQCeltSmart codec;

}
