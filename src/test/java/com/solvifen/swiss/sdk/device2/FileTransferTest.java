package com.solvifen.swiss.sdk.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.model.ProgressResult;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Firmware transfer, the SDK side, where a transfer cannot finish as sent: it fails or goes again, and the microphone stays usable. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Test
    public void aTransferThatCannotFinishFailsOrIsSentAgainAndTheMicrophoneStaysUsable() throws Exception {
        StandInMicrophone mic = StandInMicrophone.connectedAndSynced();
        DeviceProxy proxy = DeviceProxy.getInstance();
        final List<Object> events = new CopyOnWriteArrayList<>();
        OnProgressListener listener = new OnProgressListener() {
            public void onProgress(long current, long total) { if (current == total) events.add(current + "/" + total); }
            public void onProgress(ProgressResult result) { events.add(result); }
        };

        // A file shorter than its header says fails, and the microphone then records.
        proxy.startFirmwareUpdate(firmware(1000, 500).getPath(), listener);
        for (int i = 0; i < 500 && events.isEmpty(); i++) StandInMicrophone.pass(10);
        assertEquals(Arrays.asList(ProgressResult.FAIL), events);
        proxy.startStreaming(BitrateMode.HIGH_BITRATE);
        StandInMicrophone.pass(100);
        assertNotNull(mic.last(3)); // AUDIO_BEGIN
        proxy.stopStreaming(BitrateMode.HIGH_BITRATE);

        // The microphone stops acknowledging while the chunks are still going out: the watchdog's
        // paced retry sends the whole file, and the first try ends without throwing on its thread.
        events.clear();
        mic.acknowledging = false;
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        proxy.startFirmwareUpdate(firmware(640000, 640000).getPath(), listener);
        for (int i = 0; i < 3000 && !events.contains(ProgressResult.SUCCESS) && !events.contains(ProgressResult.FAIL); i++) {
            StandInMicrophone.pass(10);
        }
        mic.close();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(Arrays.asList(ProgressResult.TIME_OUT, "640000/640000", ProgressResult.SUCCESS), events);
        assertEquals(Arrays.asList(), thrown);

        // A call with no listener, on a session that streams, has no one to tell.
        DeviceSession session = new DeviceSession();
        session.streaming = true;
        session.startFirmwareUpdate(firmware(1000, 1000).getPath(), null);
    }

    /** A firmware file whose 20-byte header declares size payload bytes (little-endian at 16), of which it has has. */
    private static File firmware(int size, int has) throws IOException {
        byte[] ota = new byte[20 + has];
        for (int i = 0; i < 4; i++) ota[16 + i] = (byte) (size >> 8 * i);
        for (int i = 20; i < ota.length; i++) ota[i] = (byte) (i * 37);
        File file = File.createTempFile("firmware", ".ota");
        Files.write(file.toPath(), ota);
        return file;
    }
}
