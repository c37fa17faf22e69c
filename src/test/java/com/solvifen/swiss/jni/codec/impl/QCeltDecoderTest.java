package com.solvifen.swiss.jni.codec.impl;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The QCELT decoder of the microphone stream. */
public class QCeltDecoderTest {

    @Test
    public void framesThatFailToDecodeGiveNoAudio() {
        QCeltDecoder decoder = new QCeltDecoder(80);
        decoder.open(); // init not run (as after a failed init): the native decode answers -1
        assertNull(decoder.decode(new byte[2 * 84]));
    }
}
