/*
 * Checks that DefaultHeadsetConnector.readPacket returns a frame whole even when its body arrives
 * late, and null when the stream ends mid-frame. The private RFCOMM client is reached by
 * reflection and marked connected. Its input stream is swapped between a pipe fed by a delayed
 * writer thread and a short byte array. Each read runs on a daemon thread with a timeout, so a
 * read that never returns fails the test instead of hanging it.
 */
package com.solvifen.swiss.sdk.module.headset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The microphone stream's reading side: each frame the microphone sends is read whole from the RFCOMM stream. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetReadTest {

    @Test
    public void aFrameWhoseBodyComesLaterIsReadWholeAndOneCutByTheStreamsEndIsDropped() throws Exception {
        // The frame is 19 bytes: start bytes 0xFF 0x5A, total length 19 at byte 3, 'S' 'S' at
        // 11-12, and 7 in its last byte.
        byte[] frame = new byte[19];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x5A;
        frame[3] = 19;
        frame[11] = frame[12] = 'S';
        frame[18] = 7;
        DefaultHeadsetConnector connector = new DefaultHeadsetConnector();
        RfcommSocketClient client = ReflectionHelpers.getField(connector, "rfcommClient");
        // Marking the client connected lets readPacket read without an actual RFCOMM socket.
        ReflectionHelpers.setField(client, "connected", true);

        final PipedOutputStream device = new PipedOutputStream();
        client.inputStream = new PipedInputStream(device, 1024);
        // Only the start bytes and length are available before the read begins.
        device.write(frame, 0, 4);
        new Thread(() -> {
            try {
                // The 200 ms delay makes readPacket wait for the remaining 15 bytes.
                Thread.sleep(200);
                device.write(frame, 4, frame.length - 4);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        }).start();
        assertArrayEquals(frame, read(connector));

        // The array gives 10 bytes and then end of stream, short of the 19 the length field
        // declares.
        client.inputStream = new ByteArrayInputStream(Arrays.copyOf(frame, 10)); // the microphone goes away mid-frame
        assertNull(read(connector));
    }

    /** readPacket on a reader thread of its own, as the session's worker reads. */
    private static byte[] read(DefaultHeadsetConnector connector) throws Exception {
        FutureTask<byte[]> read = new FutureTask<>(connector::readPacket);
        Thread reader = new Thread(read);
        // Daemon, so a reader stuck on a blocked stream does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // If readPacket does not return within 5 s, get throws a TimeoutException and the test
        // fails.
        return read.get(5, TimeUnit.SECONDS);
    }
}
