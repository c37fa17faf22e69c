/*
 * Tests the AAC readers on real encoded files whose bytes the test edits. A helper encodes a tone,
 * finds the first frame's end from its ADTS header and splices extra bytes after that frame and at
 * the end of the file. This lets tests check frame resync at an odd offset, ending on trailing
 * bytes that are not a frame, seeking, and reading the header's sample rate. Reads that could loop
 * forever run on a daemon thread with a 20 s limit, and the decoded PCM is compared with the
 * source tone by signal-to-noise ratio.
 */
package com.solvifen.alaya.audio.wav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.testing.Pcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AacStreamReaderTest {

    /**
     * The tone every test encodes, and the reference the decoded PCM is compared against.
     */
    private final byte[] input = Pcm.tone(44100);

    /** A 1 s AAC file (1000 ms to the media player) with bytes put after its first frame and at its end. */
    private File file(byte[] afterFirstFrame, byte[] atEnd) throws Exception {
        File aac = Pcm.encodeAac(RuntimeEnvironment.getApplication(), input);
        byte[] bytes = Files.readAllBytes(aac.toPath());
        // The ADTS frame length, 13 bits taken from the low 2 bits of byte 3, all of byte 4 and
        // the top 3 bits of byte 5, is the offset where the second frame begins.
        int first = ((bytes[3] & 0x3) << 11) | ((bytes[4] & 0xff) << 3) | ((bytes[5] & 0xe0) >> 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes, 0, first);
        out.write(afterFirstFrame);
        // The inserted bytes sit between the first and second frames, so a reader must skip them
        // to find the next header.
        out.write(bytes, first, bytes.length - first);
        out.write(atEnd);
        Files.write(aac.toPath(), out.toByteArray());
        return aac;
    }

    /** Runs on its own thread, so that a hang fails the test. */
    private static <T> T within(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        // A daemon thread left stuck after a timeout does not keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
        // Throws TimeoutException after 20 s, failing the test instead of letting a reader that
        // never ends hang it.
        return task.get(20, TimeUnit.SECONDS);
    }

    private static byte[] readFrames(AacStreamReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // readFrame returns null at the end, and the decoded frames are joined in order.
        for (byte[] frame = reader.readFrame(); frame != null; frame = reader.readFrame()) {
            out.write(frame);
        }
        return out.toByteArray();
    }

    @Test
    public void readFillsTheCallersBufferAndEndsWithMinusOne() throws Exception {
        AacStreamReader reader = new AacStreamReader();
        assertTrue(reader.openFile(file(new byte[0], new byte[0]).getPath()));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        for (int frames = 0; (n = reader.read(buffer)) != -1; frames++) {
            // More than 100 reads of a 1 s file means read never returned -1.
            assertTrue("no end after " + frames + " frames", frames < 100);
            pcm.write(buffer, 0, n);
        }
        reader.close();
        // A ratio above 20 dB means the decoded audio is still the source tone.
        assertTrue(Pcm.snrDb(input, pcm.toByteArray()) > 20);
    }

    @Test
    public void readFrameFindsAFrameAtAnOddOffsetAndEndsAtTrailingBytes() throws Exception {
        AacStreamReader reader = new AacStreamReader();
        AtomicInteger ends = new AtomicInteger();
        reader.setListener(ends::incrementAndGet);
        // The single byte after the first frame puts the second frame at an odd offset, and the
        // three trailing bytes are too short to be a frame.
        assertTrue(reader.openFile(file(new byte[] {0}, new byte[] {1, 2, 3}).getPath()));
        byte[] pcm = within(() -> readFrames(reader));
        reader.close();
        assertTrue(Pcm.snrDb(input, pcm) > 20);
        // The end listener fires exactly once, at the trailing bytes, not at the inserted byte.
        assertEquals(1, ends.get());
    }

    @Test
    public void seeksFromTheFileStartPastTheLastFrameAndWithoutADuration() throws Exception {
        AacStreamReader reader = new AacStreamReader();
        assertTrue(reader.openFile(file(new byte[0], new byte[0]).getPath()));
        int whole = within(() -> readFrames(reader)).length;
        reader.seek(0);
        // After seek(0) the whole file decodes again to the same length as the first pass.
        assertEquals(whole, within(() -> readFrames(reader)).length);
        reader.close();

        // A target among bytes after the last frame.
        File trailing = file(new byte[0], new byte[400]);
        // Bytes holding frames only, without the 400 trailing ones.
        long frames = trailing.length() - 400;
        AacStreamReader past = new AacStreamReader();
        assertTrue(past.openFile(trailing.getPath()));
        assertNull(within(() -> {
            // Picks the time whose share of 1000 ms matches a byte offset 200 bytes into the
            // trailing 400; with 16000 bytes of frames that is 1000 × 16200 / 16400 = 987 ms, in
            // long division.
            past.seek(1000 * (frames + 200) / trailing.length());
            // No frame follows such a target, so the read must give null and not hang.
            return past.readFrame();
        }));
        past.close();

        File unknown = file(new byte[0], new byte[0]);
        // The media player fails on this file, so the reader gets no duration and must still seek.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unknown.getPath()), new IOException("unknown"));
        AacStreamReader noDuration = new AacStreamReader();
        assertTrue(noDuration.openFile(unknown.getPath()));
        noDuration.seek(500);
        // A seek without a known duration must still leave frames to read.
        assertNotNull(noDuration.readFrame());
        noDuration.close();
    }

    @Test
    public void bothReadersGiveTheSampleRateOfA16000HzFile() throws Exception {
        File file = file(new byte[0], new byte[0]);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Sets the ADTS sampling frequency index, bits 2 to 5 of byte 2, to 8, which the ADTS
        // table gives as 16000 Hz.
        bytes[2] = (byte) ((bytes[2] & ~0x3c) | 8 << 2);
        Files.write(file.toPath(), bytes);
        AacStreamReader stream = new AacStreamReader();
        AacRandomAccessReader random = new AacRandomAccessReader();
        assertTrue(stream.openFile(file.getPath()));
        assertTrue(random.openFile(file.getPath()));
        assertEquals(16000, stream.getSampleRate());
        assertEquals(16000, random.getSampleRate());
        stream.close();
        random.close();
    }
}
