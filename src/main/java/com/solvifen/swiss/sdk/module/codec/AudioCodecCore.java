/*
 * Decodes audio frames through a native CodecProvider and picks the coder type from each frame's
 * header bytes. decode reads a sample rate from the frame and calls configure to rebuild the
 * native codec with that rate. configure creates a jitter buffer when the build succeeds, and
 * decode then passes the frame to the native decoder. decodeRaw and encodeRaw pass data straight
 * to the native codec, while reset releases the native codec and the shared jitter buffer.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecProvider;
import com.solvifen.swiss.jni.JitterProvider;
import com.solvifen.swiss.jni.NativeProvider;
import com.solvifen.swiss.sdk.device.SdkConstants;
import com.solvifen.swiss.util.SdkLog;

public class AudioCodecCore {
    private int mode = 1;
    private int sampleRate = SdkConstants.sampleRate;
    private int channels = SdkConstants.channelCount;
    private int frameSize = 512;
    private int profile = SdkConstants.audioReportId;

    private CodecProvider nativeCodec = null;


    /**
     * Maps the top two bits of byte 5 to a rate: 0 gives 16000, 1 gives 32000, 3 gives 48000, and
     * 2 keeps 44100. For example, 0xC0 gives (0xC0>>6)&3 = 3, so 48000. This overwrites any rate
     * set by setFormat.
     */
    private void parseSampleRate(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return;
        }
        int rateIndex = frame[5] >> 6 & 3;
        int rate = 44100;
        switch (rateIndex) {
            case 0:
                rate = 16000;
                break;
            case 1:
                rate = 32000;
                break;
            case 3:
                rate = 48000;
                break;
            default:
                break;
        }
        sampleRate = rate;
    }

    public AudioCodecCore() {
        nativeCodec = new NativeProvider();
    }

    /**
     * The first matching header pattern wins. configure runs on every call, so the native codec is
     * rebuilt for each frame with the stored frameSize and profile. Returns the native result, or
     * 0 without a native codec.
     */
    public int decode(byte[] frame, boolean paddingTail) {
        parseSampleRate(frame);

        // Masking with 0xff makes the comparisons use unsigned values from 0 to 255.
        if ((0xff & frame[4]) == 156 && (0xff & frame[5]) == 189) {
            configure(CodecProvider.CoderType.SBC, frameSize, profile);
        } else if ((0xff & frame[4]) == 158 && (((0xff & frame[5]) == 146) || ((0xff &
                frame[5]) == 210))) {
            configure(CodecProvider.CoderType.SMARTQCELT, frameSize, profile);
        } else if ((0xff & frame[0]) == 0x9d && (0xff & frame[1]) == 0x97) {
            configure(CodecProvider.CoderType.OPUS, frameSize, profile);
        } else if ((0xff & frame[1]) == 0xbd && (0xff & frame[2]) == 0x37) {
            //内存中换[0]
            frame[0] = (byte)0x9c;
            configure(CodecProvider.CoderType.SBC, frameSize, profile);
            SdkLog.info("decode", "MODIFY [0]");
        } else {
            // Any frame that matches no pattern is treated as OPUS.
            configure(CodecProvider.CoderType.OPUS, frameSize, profile);
        }

        if (nativeCodec != null) {
            return nativeCodec.decodeFrame(frame, paddingTail);
        }
        return 0;
    }

    /**
     * Builds with the sampleRate field but the constant channel count rather than the channels
     * field, and with mode fixed at 1.
     */
    protected void configure(CodecProvider.CoderType type, int frameSize, int profile) {
        this.frameSize = frameSize;
        this.profile = profile;
        boolean config = false;

        if (nativeCodec != null) {
            config = nativeCodec.buildCodec(
                    type,
                    sampleRate,
                    SdkConstants.channelCount,
                    SdkConstants.blockSize,
                    frameSize,
                    mode,
                    profile
            );
        }
        if (config) {
            JitterProvider.getInstance().createBuffer(type);
        }
    }

    protected void reset() {
        if (nativeCodec != null) {
            nativeCodec.releaseCodec();
            nativeCodec.releaseAll();
        }
        JitterProvider.getInstance().release();
    }

    /**
     * Reports the native codec's rate, not the sampleRate field.
     */
    public int getSampleRate() {
        if (nativeCodec != null) {
            return nativeCodec.getSampleRate();
        }
        return -1;
    }

    public long getTimestamp() {
        if (nativeCodec != null) {
            return nativeCodec.getTimestamp();
        }
        return -1;
    }

    protected byte[] decodeRaw(byte[] raw) {
        if (nativeCodec != null) {
            return nativeCodec.decode(raw);
        }
        return null;
    }


    /**
     * Encodes with the sampleRate and channels fields and returns null for null or empty input.
     */
    protected byte[] encodeRaw(byte[] pcmData) {
        if (nativeCodec != null) {
            if (pcmData != null && pcmData.length > 0) {
                return nativeCodec.bypass(pcmData, sampleRate, channels);
            }
        }
        return null;
    }

    protected void setFormat(int sampleRate, int channels) {
        SdkLog.info("CodecFactory", "init");
        // Non-positive values are ignored, and the previous ones are kept.
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (channels > 0) {
            this.channels = channels;
        }
    }
}
