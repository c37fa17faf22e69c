/*
 * Decodes SBC data through CodecSbc into a 12288-byte PCM buffer and returns a trimmed copy. open
 * both creates and initialises the native codec, so init does nothing. close exits the codec and
 * drops the reference.
 */
package com.solvifen.swiss.jni.codec.impl;

import com.solvifen.swiss.jni.codec.CodecSbc;

public class SbcDecoder implements AudioDecoder {

    @Override
    public int decodeFrame(byte[] in, boolean isRTP) {
        return 0;
    }

    @Override
    public int init(int frequencyIn, int formatIn, int inputSize, int frequencyOut, int formatOut) {
        return 0;
    }

    @Override
    public void open() {
        codec = new CodecSbc();
        codec.SbcInit(0);
        pcmBuffer = new byte[12288];
    }

    @Override
    public int getSampleRate() {
        // The 0x9C 0xBD frames the device sends are 44100 Hz.
        return 44100;
    }

    @Override
    public void close() {
        // Since close sets codec to null, decode after close returns null and a second close does
        // nothing.
        if (codec != null) {
            codec.SbcExit();
            codec = null;
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public byte[] decode(byte[] in) {
        if (codec != null && in != null && pcmBuffer != null) {
            // A non-positive len gives null; otherwise only len bytes are copied into a new array.
            int len = codec.SbcDecode(in, in.length, pcmBuffer);
            if (len > 0) {
                byte[] data = new byte[len];
                System.arraycopy(pcmBuffer, 0, data, 0, data.length);
                return data;
            }
        }
        return null;
    }

    private byte[] pcmBuffer;
    private CodecSbc codec;

}
