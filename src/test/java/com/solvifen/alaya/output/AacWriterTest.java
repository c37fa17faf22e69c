/*
 * Tests AacWriter's media store entry, a second take on one writer, and AacRandomAccessReader's
 * read loop on a file the helpers encode. Rows are read from the shadow content resolver's
 * recorded inserts. The second-take test stops, starts and stops the same writer, then decodes the
 * first file to show it was left whole.
 */
package com.solvifen.alaya.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.solvifen.alaya.audio.wav.AacRandomAccessReader;
import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AacWriterTest {

    /** The row published on stop is in MediaStore's units: seconds added, milliseconds long. */
    @Test
    public void publishesTheTakeToMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaStore's date added is in seconds, so the check is in seconds too.
        long now = System.currentTimeMillis() / 1000;
        File file = Pcm.encodeAac(app, Pcm.tone(2 * 44100));

        // The first insert is the row written when the encoded take was stopped.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getPath(), row.getAsString(MediaStore.Audio.Media.DATA));
        // The tone encoded here is expected to last 2000 ms, twice the 1000 ms of Pcm.tone(44100).
        assertEquals(2000L, (long) row.getAsLong(MediaStore.Audio.Media.DURATION));
        assertEquals("audio/aac", row.getAsString(MediaStore.Audio.Media.MIME_TYPE));
        // Allows up to 5 s between the test's clock reading and the writer's.
        assertTrue(Math.abs(row.getAsLong(MediaStore.Audio.Media.DATE_ADDED) - now) < 5);
        // Exactly seven columns, so no column outside the expected set is written.
        assertEquals(7, row.size());
    }

    /** A second take on the same writer after stop goes to a new file and leaves the first one whole. */
    @Test
    public void aSecondTakeAfterStopGoesToANewFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] tone = Pcm.tone(44100);
        AacWriter writer = new AacWriter();
        writer.start(app, 44100, 2, "STEREO");
        // Feeds 4096-byte chunks, the last cut short by Math.min when the tone's length is not a
        // multiple of 4096.
        for (int i = 0; i < tone.length; i += 4096) {
            writer.write(Arrays.copyOfRange(tone, i, Math.min(tone.length, i + 4096)));
        }
        writer.stop();
        // Kept before the second start, which changes getPath.
        File first = new File(writer.getPath());
        writer.start(app, 44100, 2, "STEREO");
        // Silence, so any overwrite of the first file would lower its SNR.
        writer.write(new byte[4096]);
        writer.stop();

        assertNotEquals(first.getPath(), writer.getPath());
        // The first file still decodes to the tone, above 20 dB, after the second take.
        assertTrue("SNR too low", Pcm.snrDb(tone, Pcm.decodeAac(first)) > 20);
    }

    /** read() hands each frame's PCM to the caller's buffer, and -1 once the file is over. */
    @Test
    public void readsFramesIntoTheCallersBufferUntilEndOfFile() throws Exception {
        File file = Pcm.encodeAac(RuntimeEnvironment.getApplication(), Pcm.tone(44100));
        AacRandomAccessReader reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(file.getPath()));
        byte[] buffer = new byte[4096];
        int frames = 0;
        boolean sound = false;
        // Stops at 100 reads in case read never returns -1.
        for (int n = reader.read(buffer); n != -1 && frames < 100; n = reader.read(buffer)) {
            // Every read before the end fills the whole 4096-byte buffer.
            assertEquals(4096, n);
            // True once any buffer is not all zero bytes.
            sound |= !Arrays.equals(new byte[4096], buffer);
            frames++;
        }
        assertTrue(sound);
        // 44100 / 1024 is about 43.07, so a 1 s file gives at least 43 frames.
        assertTrue(frames >= 43 && frames < 100); // 1 s is 43 frames of 1024
        // Once the end is reached, read keeps returning -1.
        assertEquals(-1, reader.read(buffer));
        reader.close();
    }
}
