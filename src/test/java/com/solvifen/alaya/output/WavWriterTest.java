/*
 * Checks the media store row WavWriter inserts on stop: its path, its duration in milliseconds,
 * its date added in seconds and its column count. The row is read back from the shadow content
 * resolver's first recorded insert.
 */
package com.solvifen.alaya.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WavWriterTest {

    /** The row published on stop holds MediaStore's own columns only, the date in seconds. */
    @Test
    public void publishesTheTakeToMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        WavWriter writer = new WavWriter();
        writer.start(app, 44100, 2, "STEREO");
        writer.write(Pcm.tone(44100));
        writer.stop();

        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(writer.getPath(), row.getAsString(MediaStore.Audio.Media.DATA));
        // A tone of 44100 frames at 44100 Hz lasts 1000 ms.
        assertEquals(1000L, (long) row.getAsLong(MediaStore.Audio.Media.DURATION));
        assertTrue(Math.abs(row.getAsLong(MediaStore.Audio.Media.DATE_ADDED) - now) < 5);
        // Seven columns only.
        assertEquals(7, row.size());
    }
}
