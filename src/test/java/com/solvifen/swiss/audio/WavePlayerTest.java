/*
 * Plays the same WAV resource three times on one WavePlayer, closing the player before the third
 * play. A static ShadowAudioTrack listener counts the bytes that reach the speaker, and that count
 * is reset before each play.
 */
package com.solvifen.swiss.audio;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvifen.swiss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/** The calibration's test signal player: it plays its WAV again when asked again, also after close(). */
@RunWith(RobolectricTestRunner.class)
public class WavePlayerTest {

    @Test
    public void playsAgainAndAfterClose() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> written.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        WavePlayer player = new WavePlayer();
        for (int play = 1; play <= 3; play++) {
            if (play == 3) player.close();
            // The count is reset so each play must deliver its own bytes.
            written.set(0);
            player.play(context, R.raw.swiss_delay_signal);
            // Playback writes on another thread, so the loop polls up to 200 × 10 ms. 88200 bytes
            // is 0.5 s of 16-bit stereo at 44.1 kHz.
            for (int i = 0; i < 200 && written.get() < 88200; i++) Thread.sleep(10);
            assertTrue("play " + play + " wrote " + written.get(), written.get() >= 88200); // the whole 0.5 s signal
        }
        player.close();
        // The listener is registered statically, so it is removed here and does not count writes
        // from later tests.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }
}
