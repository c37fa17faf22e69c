/*
 * Implements Codec around a CodecWrapper and adds a configured flag, so that decodeRaw works only
 * between a configure call and the next reset. Each method first checks the inner codec with
 * Validators.notNull and returns 0, -1 or null when that check fails.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecProvider;
import com.solvifen.swiss.sdk.util.Validators;

public class GuardedCodec implements Codec {
    private Codec codec;
    /**
     * Set by configure and cleared by reset. decode neither checks nor sets it, so decoding frames
     * alone leaves decodeRaw returning null.
     */
    private boolean configured = false;

    public GuardedCodec() {
        codec = new CodecWrapper();
    }

    @Override
    public int decode(byte[] raw, boolean paddingTail) {
        if (Validators.notNull(codec)) {
            return codec.decode(raw, paddingTail);
        }
        return 0;
    }

    @Override
    public void configure(CodecProvider.CoderType type, int frameSize, int profile) {
        if (Validators.notNull(codec)) {
            codec.configure(type, frameSize, profile);
            configured = true;
        }
    }

    @Override
    public void reset() {
        if (Validators.notNull(codec)) {
            // Cleared first, so decodeRaw returns null from here until configure is called again.
            configured = false;
            codec.reset();
        }
    }

    @Override
    public int getSampleRate() {
        if (Validators.notNull(codec)) {
            return codec.getSampleRate();
        }
        return -1;
    }

    @Override
    public long getTimestamp() {
        if (Validators.notNull(codec)) {
            return codec.getTimestamp();
        }
        return -1;
    }

    @Override
    public byte[] decodeRaw(byte[] raw) {
        if (Validators.notNull(codec) && configured) {
            return codec.decodeRaw(raw);
        }
        return null;
    }

    @Override
    public void setFormat(int sampleRate, int channelCount) {
        if (Validators.notNull(codec)) {
            codec.setFormat(sampleRate, channelCount);
        }
    }
}
