/*
 * Robolectric tests for MicAudioSource against ShadowAudioRecord. The first test makes every read
 * fail and expects readChunk to give up. The second records each AudioRecord the shadow creates,
 * so it can check that building a new source releases the recorder of the source before.
 */
package com.solvifen.audio.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MicAudioSourceTest {

    /** A mic that fails (no permission, dead recorder) ends the read with nothing instead of spinning. */
    @Test
    public void aFailingMicEndsTheRead() throws Exception {
        // Every read, on any buffer, returns ERROR_DEAD_OBJECT.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        MicAudioSource source = new MicAudioSource();
        source.start();
        // readChunk runs on a daemon thread. If it spins, get times out after 5 s with a
        // TimeoutException and the stuck thread cannot keep the JVM alive.
        FutureTask<byte[]> read = new FutureTask<>(source::readChunk);
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();

        // null is the "nothing" that a failed read must end with.
        assertNull(read.get(5, TimeUnit.SECONDS));
        source.release();
    }

    /** Each take builds a new source; the recorder of the one before is released, not left open. */
    @Test
    public void aNewSourceReleasesTheRecorderBefore() {
        List<AudioRecord> recorders = new CopyOnWriteArrayList<>();
        // The provider sees each AudioRecord in creation order, and every read fills the whole
        // requested size.
        ShadowAudioRecord.setSourceProvider(record -> {
            recorders.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    return size;
                }
            };
        });
        MicAudioSource first = new MicAudioSource();
        first.start();
        first.readChunk();
        first.stop();
        MicAudioSource second = new MicAudioSource();

        // recorders.get(0) belongs to the first source, and only constructing the second source
        // happens after its stop. A released recorder reports STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorders.get(0).getState());
        // The second source was never started, but its recorder is still released.
        second.release();
    }
}
