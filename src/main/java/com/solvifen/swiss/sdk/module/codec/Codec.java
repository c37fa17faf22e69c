/*
 * Common contract for the audio codec wrappers: format setup, configure, decode, raw decode and
 * reset, plus sample rate and timestamp queries.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecProvider;

public interface Codec {
    void setFormat(int sampleRate, int channelCount);
    void reset();
    int getSampleRate();
    long getTimestamp();
    int decode(byte[] raw, boolean paddingTail);
    byte[] decodeRaw(byte[] raw);
    void configure(CodecProvider.CoderType type, int frameSize, int profile);
}
