package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The microphone connects over RFCOMM, syncs its clock and streams what it hears. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneStreamTest {

    @Test
    public void connectsSyncsAndStreamsTheSungWav() throws Exception {
        SwissSdk.initWithAuth(RuntimeEnvironment.getApplication(), "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        // Samples are interleaved, so even indices are left and odd are right: 44100 shorts make
        // 22050 frames, which is 0.5 s at 44.1 kHz.
        short[] sung = new short[2 * 22050]; // 0.5 s: 440 Hz left, 660 Hz right
        // i / 2 is the frame index, so both channels of a frame share one time point. For example,
        // i = 1 is the right channel of frame 0, which gives sin(0) = 0. Amplitude 9000 stays well
        // under the 16-bit limit of 32767.
        for (int i = 0; i < sung.length; i++) sung[i] = (short) (9000 * Math.sin(2 * Math.PI * (i % 2 == 0 ? 440 : 660) * (i / 2) / 44100.0));
        mic.sing(wav(sung));
        DeviceProxy proxy = DeviceProxy.getInstance();
        // The array is a mutable holder that the anonymous listener can write to. It stays null
        // until a connected status arrives.
        final String[] status = new String[1];
        proxy.addOnEventListener(new OnEventListener() {
            public void onMessage(String message) {}
            public void onStatus(String name, boolean connected) { if (connected) status[0] = name; }
            public void onOpen() {}
            public void onClose() {}
            public void onError() {}
        });

        mic.connect();
        // The loop gives the handshake up to 500 steps of 10 and stops early once a connected name
        // arrives. If none arrives, the assert below fails on null.
        for (int i = 0; i < 500 && status[0] == null; i++) StandInMicrophone.pass(10);

        assertEquals("AudioWow", status[0]);
        assertTrue(proxy.isConnected());
        assertEquals("AudioWow", proxy.getDeviceInfo().getDeviceName());
        assertEquals("0.4.8", proxy.getDeviceInfo().getFirmwareVersion());
        assertNotNull(mic.last(0x17)); // the handshake's final NTP_DELAY_RESP reached the microphone

        proxy.startStreaming();
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // The loop stops once the whole signal (88200 bytes) plus 4096 spare bytes for codec delay
        // has arrived, or after 300 steps.
        for (int i = 0; i < 300 && heard.size() < sung.length * 2 + 4096; i++) {
            StandInMicrophone.pass(10);
            // readBuffer is drained until it returns an empty array, which is taken to mean
            // nothing more is buffered right now.
            for (byte[] pcm; (pcm = proxy.readBuffer()).length > 0; ) heard.write(pcm);
        }
        proxy.stopStreaming();
        mic.close();

        // Two little-endian bytes make one short. An odd trailing byte is dropped by the integer
        // division.
        short[] got = new short[heard.size() / 2];
        ByteBuffer.wrap(heard.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(got);
        double best = 0;
        // Lag moves in steps of 2 shorts, one stereo frame, so left is always compared with left.
        // Each lag must leave room for every compared sample in got.
        for (int lag = 0; lag <= 2 * 300 && lag + sung.length <= got.length; lag += 2) { // codec delay
            double signal = 0, noise = 0;
            // Starting at sample 2048 skips the first 1024 frames, where the decoded onset need
            // not match the sent signal.
            for (int i = 2048; i < sung.length; i++) {
                signal += (double) sung[i] * sung[i];
                noise += Math.pow(sung[i] - got[i + lag], 2);
            }
            // Only the best lag counts. If no lag fits because got is too short, best stays 0 and
            // the assert fails.
            best = Math.max(best, 10 * Math.log10(signal / noise));
        }
        // A ratio above 20 dB means the error energy is under 1% of the signal energy.
        assertTrue("SNR " + best, best > 20);
    }

    private static File wav(short[] pcm) throws Exception {
        // The buffer holds a 44-byte header followed by the samples as 16-bit little-endian
        // values.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are: tag words, file size minus 8 (36 + data bytes), fmt size 16, PCM
        // format 1, 2 channels, 44100 Hz, 44100 * 4 bytes per second, block align 4, 16 bits, and
        // the data size. asShortBuffer continues at position 44.
        b.putInt(0x46464952).putInt(36 + pcm.length * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
                .putShort((short) 16).putInt(0x61746164).putInt(pcm.length * 2).asShortBuffer().put(pcm);
        File f = File.createTempFile("sung", ".wav");
        Files.write(f.toPath(), b.array());
        return f;
    }
}
