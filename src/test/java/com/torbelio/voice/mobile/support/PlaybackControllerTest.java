/*
 * Checks that calling playFrom again on a running PlaybackController leaves exactly one playback
 * thread, not a second one beside the first. The test encodes a tone of 44100 * 2 samples to an
 * AAC file and sets the controller up on it. It then counts the live threads whose stack holds a
 * run method of a PlaybackController nested class. The finally block stops playback and waits for
 * those threads to end, so none of them carries over into later tests.
 */
package com.torbelio.voice.mobile.support;

import static org.junit.Assert.assertEquals;

import com.solvifen.alaya.views.AudioWave;
import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    @Test
    public void playingFromAnotherPositionLeavesOnePlaybackThread() throws Exception {
        File song = Pcm.encodeAac(RuntimeEnvironment.getApplication(), Pcm.tone(44100 * 2));
        PlaybackController controller = new PlaybackController();
        controller.setup(RuntimeEnvironment.getApplication(), song.getPath(), new AudioWave(RuntimeEnvironment.getApplication()));
        try {
            controller.playFrom(0);
            // The pause lets the first thread start, so the second playFrom has a running thread
            // to replace.
            Thread.sleep(200);
            controller.playFrom(0);
            Thread.sleep(200);
            assertEquals(1, playbackThreads());
        } finally {
            controller.stop();
            // Waits up to 100 × 20 ms, two seconds in all, for every playback thread to exit after
            // stop.
            for (int i = 0; i < 100 && playbackThreads() > 0; i++) Thread.sleep(20);
        }
    }

    private static int playbackThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matches any class named PlaybackController$… that has a run frame; the break
                // counts each thread once even if several of its frames match.
                if (frame.getClassName().startsWith(PlaybackController.class.getName() + "$") && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
