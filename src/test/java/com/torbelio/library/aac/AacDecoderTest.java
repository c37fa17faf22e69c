package com.torbelio.library.aac;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AacDecoderTest.LateCodec.class)
public class AacDecoderTest {

    /** A codec as on a device: its first output poll finds nothing ready, and stop after release throws. */
    @Implements(MediaCodec.class)
    public static class LateCodec extends ShadowMediaCodec {
        private int polls;
        private boolean released;

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            return polls++ == 0 ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        @Implementation
        protected void native_release() {
            released = true;
        }

        @Implementation
        protected void native_stop() {
            if (released) {
                throw new IllegalStateException("stop after release");
            }
        }
    }

    /** A track of 16-bit frames whose samples have the high bytes left and right. */
    static String track(String name, String mime, int rate, int channels, int frames, int left, int right) {
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            pcm[i * 4 + 1] = (byte) left;
            pcm[i * 4 + 3] = (byte) right;
        }
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(mime, rate, channels), pcm);
        return path;
    }

    private static float[][] decode(String path) throws InterruptedException {
        AtomicReference<float[][]> peaks = new AtomicReference<>();
        AacDecoder decoder = AacDecoder.getInstance();
        decoder.startDecoding(path);
        long end = System.currentTimeMillis() + 20000;
        while (peaks.get() == null) {
            // Set again until delivered: a callback set after the decode ends gets the peaks at once.
            decoder.setCallback((left, right) -> peaks.compareAndSet(null, new float[][]{left, right}));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no peaks for " + path);
            }
            Thread.sleep(20);
        }
        return peaks.get();
    }

    /** On API 21 a stream of 40000 buffers gives 40000 peak pairs, the last included. */
    @Test
    public void onApi21EveryBufferOfALongStreamGivesItsPeaks() throws Exception {
        ShadowMediaCodec.addDecoder("audio/long", new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> out.put(in)));
        String path = track("long.raw", "audio/long", 44100, 2, 40000, 0x40, 0x20);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            float[][] peaks = decode(path);
            assertEquals(40000, peaks[0].length);
            assertEquals(40000, peaks[1].length);
            assertEquals(0.5f, peaks[0][39999], 0f);
            assertEquals(0.25f, peaks[1][39999], 0f);
        } finally {
            AacDecoder.getInstance().stop();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * A new path stops the decode still running, so the new peaks are its own;
     * then a file with no audio track, after that decode released its codec, gives no peaks.
     */
    @Test
    public void aNewPathStopsTheRunningDecodeAndAFileWithNoAudioTrackGivesNoPeaks() throws Exception {
        ShadowMediaCodec.addDecoder("audio/long", new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> out.put(in)));
        AacDecoder.getInstance().startDecoding(track("running.raw", "audio/long", 44100, 2, 40000, 0x40, 0x40));
        Pcm.await(() -> AacDecoder.getInstance().sampleCount > 0, 5000);
        float[][] peaks = decode(track("short.raw", "audio/raw", 44100, 2, 1024, 0x10, 0x08));
        // 4096 bytes in 512-byte buffers.
        assertEquals(8, peaks[0].length);
        for (int i = 0; i < 8; i++) {
            assertEquals(0.125f, peaks[0][i], 0f);
            assertEquals(0.0625f, peaks[1][i], 0f);
        }

        peaks = decode(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.raw").getPath());
        assertEquals(0, peaks[0].length);
    }
}
