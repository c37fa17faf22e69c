package com.solvifen.swiss.noise;

import static org.junit.Assert.assertEquals;

import com.solvifen.swiss.core.model.NoiseLevel;

import org.junit.Test;

/** The microphone stream's noise suppression. */
public class NoiseProcessorTest {

    @Test
    public void chunksShorterThanABlockWaitForTheNext() {
        NoiseProcessor processor = NoiseProcessor.getInstance();
        processor.setSampleRate(48000); // in and out at the suppressor's rate
        processor.setNoiseLevel(NoiseLevel.MEDIUM);
        // 960-byte blocks: 1000 bytes give one block and keep 40; with 100 more there is still no
        // block, so nothing goes out; 900 more complete the next block and keep 80.
        assertEquals(960, processor.process(new byte[1000], 48000).length);
        assertEquals(0, processor.process(new byte[100], 48000).length);
        assertEquals(960, processor.process(new byte[900], 48000).length);
    }
}
