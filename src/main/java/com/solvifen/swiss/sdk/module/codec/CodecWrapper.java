/*
 * Implements Codec by passing every call to an AudioCodecCore created in the constructor. Without
 * a core, the query methods return -1 and decode returns 0. decodeRaw chains two core steps, so
 * its output is the decoded data sent back through the core's encodeRaw.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecProvider;

public class CodecWrapper implements Codec {
    private AudioCodecCore core;

    public CodecWrapper() {
        core = new AudioCodecCore();
    }

    @Override
    public int decode(byte[] raw, boolean paddingTail) {
        if (core != null) {
            return core.decode(raw, paddingTail);
        }
        return 0;
    }

    @Override
    public void configure(CodecProvider.CoderType type, int frameSize, int profile) {
        if (core != null) {
            core.configure(type, frameSize, profile);
        }
    }

    @Override
    public void reset() {
        if (core != null) {
            core.reset();
        }
    }

    @Override
    public int getSampleRate() {
        if (core != null) {
            return core.getSampleRate();
        }
        return -1;
    }

    @Override
    public long getTimestamp() {
        if (core != null) {
            return core.getTimestamp();
        }
        return -1;
    }

    @Override
    public byte[] decodeRaw(byte[] raw) {
        if (core != null) {
            // The decoded bytes go straight into encodeRaw, so a null or empty decode result gives
            // null.
            return core.encodeRaw(core.decodeRaw(raw));
        }
        return null;
    }

    @Override
    public void setFormat(int sampleRate, int channelCount) {
        if (core != null) {
            core.setFormat(sampleRate, channelCount);
        }
    }
}
