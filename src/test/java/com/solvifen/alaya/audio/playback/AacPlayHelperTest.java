package com.solvifen.alaya.audio.playback;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvifen.alaya.views.AudioWave;
import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class AacPlayHelperTest {

    /** J9: an AAC file is decoded to AudioTrack, drawn on the waveform and reported as it plays. */
    @Test
    public void playsAnAacFileToTheAudioTrackAndTheWaveform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] input = Pcm.tone(2 * 44100);
        File file = Pcm.encodeAac(app, input);
        ShadowAudioTrack.setMinBufferSize(8192);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        AtomicInteger points = new AtomicInteger();
        AudioWave wave = new AudioWave(app) {
            @Override
            public synchronized void addUpperPoint(float start, float end) {
                super.addUpperPoint(start, end);
                points.incrementAndGet();
            }
        };
        AtomicLong lastProgress = new AtomicLong();
        AtomicBoolean ended = new AtomicBoolean();
        AacPlayHelper helper = new AacPlayHelper(file.getPath(), wave);
        helper.setPlayCallback(new PlayCallback() {
            @Override public void onProgress(long msec) { lastProgress.set(msec); }
            @Override public void onPlayEnd() { ended.set(true); }
        });

        helper.start();
        Pcm.await(ended::get, 10000);
        helper.release();

        synchronized (played) {
            assertTrue("SNR too low", Pcm.snrDb(input, played.toByteArray()) > 20);
        }
        // 2 s of audio at 20 points a second; progress is reported every 0.5 s.
        assertTrue(points.get() >= 35);
        assertTrue(lastProgress.get() >= 1500);
    }
}
