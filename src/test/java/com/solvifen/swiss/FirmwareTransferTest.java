package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.model.ProgressResult;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Firmware transfer, the SDK side: a firmware file goes to the microphone in chunks, with its progress, and ends in SUCCESS. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTransferTest {

    @Test
    public void firmwareFileReachesTheMicrophoneWithProgress() throws Exception {
        byte[] ota = new byte[20 + 1000]; // 20-byte header, the payload's length little-endian at 16
        // 0xE8 at 16 and 0x03 at 17 read little-endian as 0x03E8, which is 1000.
        ota[16] = (byte) 0xE8;
        ota[17] = 0x03;
        long sum = 0;
        // Each payload byte is i*37 cut to a byte, and the sum adds it unsigned. For i = 20, 740
        // becomes 0xE4, so 228 is added.
        for (int i = 20; i < ota.length; i++) sum += (ota[i] = (byte) (i * 37)) & 0xFF;
        File file = File.createTempFile("firmware", ".ota");
        Files.write(file.toPath(), ota);
        StandInMicrophone mic = StandInMicrophone.connectedAndSynced();
        DeviceProxy proxy = DeviceProxy.getInstance();

        final List<Object> events = new CopyOnWriteArrayList<>();
        proxy.startFirmwareUpdate(file.getPath(), new OnProgressListener() {
            public void onProgress(long current, long total) { events.add(current + "/" + total); }
            public void onProgress(ProgressResult result) { events.add(result); }
        });
        // This polls until SUCCESS arrives, then passes 100 ms more so that any event after
        // SUCCESS would still be caught.
        for (int i = 0; i < 1000 && !events.contains(ProgressResult.SUCCESS); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(100);
        mic.close();

        // 1000 bytes make seven full 128-byte chunks (896 bytes) and a last chunk of 104. The last
        // chunk has no count of its own; only SUCCESS follows it.
        assertEquals(Arrays.asList("128/1000", "256/1000", "384/1000", "512/1000", "640/1000", "768/1000", "896/1000",
                ProgressResult.SUCCESS), events); // the microphone acknowledges each 128-byte chunk
        // The microphone saw the declared size and all 1000 bytes, and its own sum equals both the
        // expected sum and the checksum it received.
        assertEquals(1000, mic.dfuSize);
        assertEquals(1000, mic.dfuBytes);
        assertEquals(sum, mic.dfuSum);
        assertEquals(sum, mic.dfuChecksum);
    }
}
