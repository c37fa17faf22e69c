/*
 * Common decoder contract in which open prepares resources, init configures them, decode runs, and
 * close frees them.
 */
package com.solvifen.swiss.jni.codec.impl;

public interface AudioDecoder {
    int decodeFrame(byte[] in, boolean isRTP);

    int init(int frequencyIn, int formatIn, int inputSize, int frequencyOut, int formatOut);

    void open();

    int getSampleRate();

    void close();

    long getTimestamp();

    byte[] decode(byte[] in);
}
