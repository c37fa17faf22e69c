/*
 * Encodes the same PCM file to AAC twice through AacEncoder, with a shadow encoder registered for
 * the AAC mime type. The CountedCodec shadow replaces MediaCodec release with a counter, so the
 * test can check that each encode released its codec.
 */
package com.solvifen.swiss.sdk.module.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;

/** PCM file to AAC through the phone's encoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AacEncoderTest.CountedCodec.class)
public class AacEncoderTest {

    @Test
    public void eachEncodeReleasesItsEncoder() throws Exception {
        // The fake encoder has 4096-byte input and output buffers and copies each input buffer
        // straight to its output.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        File pcm = File.createTempFile("take", ".pcm"), aac = File.createTempFile("take", ".aac");
        // The input is all zeros: 44 bytes plus 16384.
        Files.write(pcm.toPath(), new byte[44 + 16384]);
        final int[] results = new int[2];
        AacEncoder.EncodeCallback callback = new AacEncoder.EncodeCallback() {
            public void onSuccess() { results[0]++; }
            public void onError() { results[1]++; }
        };
        AacEncoder.encodeFile(pcm.getPath(), aac.getPath(), callback);
        AacEncoder.encodeFile(pcm.getPath(), aac.getPath(), callback);
        // The results are checked right after the calls, with no waiting, so both encodes must
        // have reported success before encodeFile returned.
        assertEquals(2, results[0]);
        assertEquals(2, CountedCodec.released);
    }

    @Implements(MediaCodec.class)
    public static class CountedCodec extends ShadowMediaCodec {
        /**
         * The field is static because the shadow instance is created per codec, while the count
         * must span both encodes.
         */
        static int released;

        @Implementation
        protected void native_release() {
            // Release is not passed on to the superclass; only the count changes.
            released++;
        }
    }
}
