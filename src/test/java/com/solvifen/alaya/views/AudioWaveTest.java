/*
 * Checks the wave view's countdown and its reset from other threads. The first test starts a take
 * twice in quick succession and counts how often the timer listener fires. The second test has a
 * background thread loop through takes (add points, reset, start again) while the test thread
 * keeps calling onDraw.
 */
package com.solvifen.alaya.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioWaveTest {

    /** Started twice within the 3-2-1 countdown, the wave still counts down once and begins once. */
    @Test
    public void aSecondStartInTheCountdownCountsDownOnce() throws Exception {
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication());
        AtomicInteger finished = new AtomicInteger();
        wave.setTimerListener(finished::incrementAndGet);
        // These two calls come back to back, so the second arrives while the first's countdown is
        // still running.
        wave.onSizeChanged(2, 44100);
        wave.onSizeChanged(2, 44100);

        Pcm.await(() -> finished.get() > 0, 5000);
        // The extra 1.2 s gives a second countdown, if one had started, time to fire the listener,
        // so a count of exactly 1 means something.
        Thread.sleep(1200);
        // No points were added, so the index is still at its start.
        assertEquals(0, wave.getIndex());
        assertEquals(1, finished.get());
        wave.reset();
    }

    /** The take's end resets the wave on the reader thread while the screen draws it. */
    @Test
    public void resetWhileTheWaveIsDrawn() throws Exception {
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication());
        wave.setShowTimeProgress(false);
        // An exact 400x100 measure and layout give onDraw a real size to draw into, matching the
        // bitmap below.
        wave.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 400, 100);
        wave.onSizeChanged(2, 44100);
        AtomicBoolean done = new AtomicBoolean();
        // This thread plays the reader: 150 upper and lower points per take, then reset and a
        // fresh start, over and over, racing the draws on the test thread.
        Thread takes = new Thread(() -> {
            while (!done.get()) {
                for (int i = 0; i < 150; i++) {
                    wave.addUpperPoint(-0.5f, 0.5f);
                    wave.addLowerPoint(-0.5f, 0.5f);
                }
                wave.reset();
                wave.setIndex(0); // the next take, without its countdown
                wave.onSizeChanged(2, 44100);
            }
        });
        takes.start();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        try {
            // The test fails only if onDraw throws on this thread during the 2 s; an exception on
            // the takes thread would not fail it.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                wave.onDraw(canvas);
            }
        } finally {
            // Ending the loop and joining in finally means the takes thread never outlives the
            // test, even when onDraw throws.
            done.set(true);
            takes.join();
        }
    }
}
