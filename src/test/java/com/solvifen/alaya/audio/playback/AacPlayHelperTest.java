/*
 * Plays a 2 s generated tone, AAC-encoded by the Pcm test helper, through AacPlayHelper under
 * Robolectric. Audio written to the shadow AudioTrack is collected in a byte stream. An AudioWave
 * subclass records which threads feed it and how often it is reset, and a PlayCallback records
 * progress and the end. Each test starts playback, waits on one of these signals with Pcm.await,
 * and checks what was played or reported.
 */
package com.solvifen.alaya.audio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvifen.alaya.views.AudioWave;
import com.solvifen.testing.Pcm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class AacPlayHelperTest {

    /** An AAC file is decoded to AudioTrack, drawn on the waveform and reported as it plays. */
    @Test
    public void playsAnAacFileToTheAudioTrackAndTheWaveform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] input = Pcm.tone(2 * 44100);
        File file = Pcm.encodeAac(app, input);
        // Fixes the minimum buffer size that the shadow AudioTrack reports.
        ShadowAudioTrack.setMinBufferSize(8192);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // The listener can run on the player's thread while the test reads, so both writes and
            // reads lock played.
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
            // The played PCM must match the tone at a signal-to-noise ratio above 20 dB.
            assertTrue("SNR too low", Pcm.snrDb(input, played.toByteArray()) > 20);
        }
        // 2 s of audio at 20 points a second; progress is reported every 0.5 s.
        assertTrue(points.get() >= 35);
        // 2 s at 20 points a second is 40 points, of which 35 must arrive; with a report every 500
        // ms, the last one falls at 1500 ms or later.
        assertTrue(lastProgress.get() >= 1500);
    }

    /** The player's output, waveform and reports for a 2 s AAC file. */
    private final byte[] input = Pcm.tone(2 * 44100);
    /**
     * Filled by the listener that listen() adds before each test, and read through playedBytes().
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Each thread that fed the waveform; a single entry means one loop decoded the file.
     */
    private final Set<Thread> drawing = ConcurrentHashMap.newKeySet();
    /**
     * Counted waveform resets, which the tests use as the sign that playback has ended or stopped.
     */
    private final AtomicInteger resets = new AtomicInteger();
    private final List<Long> progress = new CopyOnWriteArrayList<>();
    private final AtomicBoolean ended = new AtomicBoolean();

    @Before
    public void listen() {
        ShadowAudioTrack.setMinBufferSize(8192);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
    }

    /**
     * withCallback false leaves the helper with no PlayCallback, so only the waveform's resets
     * show the end.
     */
    private AacPlayHelper player(File file, boolean withCallback) {
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication()) {
            @Override
            public void addAudioData(byte[] pcm) {
                drawing.add(Thread.currentThread());
                super.addAudioData(pcm);
            }

            @Override
            public void reset() {
                super.reset();
                resets.incrementAndGet();
            }
        };
        AacPlayHelper helper = new AacPlayHelper(file.getPath(), wave);
        if (withCallback) {
            helper.setPlayCallback(new PlayCallback() {
                @Override public void onProgress(long msec) { progress.add(msec); }
                @Override public void onPlayEnd() { ended.set(true); }
            });
        }
        return helper;
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    /** A file plays to its end with no progress callback, and when its duration is unknown. */
    @Test
    public void playsToTheEndWithoutACallbackAndWithoutAKnownDuration() throws Exception {
        File file = Pcm.encodeAac(RuntimeEnvironment.getApplication(), input);
        AacPlayHelper helper = player(file, false);
        helper.start();
        Pcm.await(() -> resets.get() > 0, 10000);
        assertTrue(playedBytes() > input.length * 9 / 10);
        helper.release();
        synchronized (played) {
            // Cleared so that the second half measures only the second file's output.
            played.reset();
        }

        File unknown = Pcm.encodeAac(RuntimeEnvironment.getApplication(), input);
        // Makes the shadow MediaPlayer throw for this file's data source; the helper then reports
        // a duration of 0, yet the file still has to play to its end.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unknown.getPath()), new IOException("unknown"));
        helper = player(unknown, true);
        assertEquals(0, helper.getDuration());
        helper.start();
        Pcm.await(ended::get, 10000);
        helper.release();
        assertTrue(playedBytes() > input.length * 9 / 10);
    }

    /** A second start() while playing leaves one loop playing the file. */
    @Test
    public void aSecondStartWhilePlayingPlaysTheFileOnce() throws Exception {
        AacPlayHelper helper = player(Pcm.encodeAac(RuntimeEnvironment.getApplication(), input), true);
        helper.start();
        Pcm.await(() -> !drawing.isEmpty(), 10000);
        // Called while the first loop runs; drawing stays at one thread only if the file is not
        // decoded again on another.
        helper.start();
        Pcm.await(ended::get, 10000);
        helper.release();
        assertEquals(1, drawing.size());
    }

    /** After stop() a start() plays the file from its start, and the progress counts from there. */
    @Test
    public void aStartAfterStopReportsProgressFromWhereItPlays() throws Exception {
        AacPlayHelper helper = player(Pcm.encodeAac(RuntimeEnvironment.getApplication(), input), true);
        helper.start();
        // Playback must pass 1000 ms first, so that a restart reporting less shows it began again
        // from the start.
        Pcm.await(() -> !progress.isEmpty() && progress.get(progress.size() - 1) >= 1000, 10000);
        helper.stop();
        // Waits for the reset that follows stop before clearing, so no late report from the first
        // run is kept.
        Pcm.await(() -> resets.get() > 0, 10000);
        progress.clear();
        helper.start();
        Pcm.await(() -> !progress.isEmpty(), 10000);
        helper.release();
        assertTrue("first report " + progress.get(0), progress.get(0) < 1000);
    }
}
