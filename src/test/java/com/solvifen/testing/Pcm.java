/*
 * Test helpers for AAC round trips. They build a 16-bit stereo tone, wrap PCM as a WAV file,
 * encode it with the app's AacWriter and decode it with AacRandomAccessReader. Durations are
 * registered with ShadowMediaPlayer, since the writer and reader run under Robolectric. snrDb
 * scores a decode against the input, and await polls a condition until a deadline.
 */
package com.solvifen.testing;

import android.content.Context;

import com.solvifen.alaya.audio.wav.AacRandomAccessReader;
import com.solvifen.alaya.output.AacWriter;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

/** Test PCM: a 16-bit stereo 44.1 kHz tone (1 kHz left, 440 Hz right), AAC decoding and comparison. */
public final class Pcm {

    /**
     * Each frame is 4 bytes, left then right, each a little-endian short of amplitude 8000.
     */
    public static byte[] tone(int frames) {
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            put(pcm, i * 4, (short) (8000 * Math.cos(2 * Math.PI * 1000 * i / 44100)));
            put(pcm, i * 4 + 2, (short) (8000 * Math.cos(2 * Math.PI * 440 * i / 44100)));
        }
        return pcm;
    }

    private static void put(byte[] pcm, int at, short value) {
        pcm[at] = (byte) value;
        // Low byte first, then high byte.
        pcm[at + 1] = (byte) (value >> 8);
    }

    private static short get(byte[] pcm, int at) {
        // The low byte is masked to stop sign extension, while the shifted high byte keeps the
        // sign. For example, bytes 0x18 and 0xFC give 0xFC18, which is -1000.
        return (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
    }

    /** A 44.1 kHz stereo 16-bit WAV file of the PCM. */
    public static File wav(byte[] pcm) throws Exception {
        // The header layout matches the WAV writer in MicrophoneStreamTest, with the data length
        // here already counted in bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + pcm.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
                .putShort((short) 16).putInt(0x61746164).putInt(pcm.length).put(pcm);
        File file = File.createTempFile("sung", ".wav");
        java.nio.file.Files.write(file.toPath(), b.array());
        return file;
    }

    /** An AAC file of the PCM, written by the app's own writer. */
    public static File encodeAac(Context context, byte[] pcm) throws Exception {
        AacWriter writer = new AacWriter();
        writer.start(context, 44100, 2, "STEREO");
        // Chunks are 4096 bytes, a multiple of 4, so each holds whole frames; the last chunk may
        // be shorter.
        for (int i = 0; i < pcm.length; i += 4096) {
            writer.write(java.util.Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + 4096)));
        }
        // The path is taken from the writer before stop is called.
        File file = new File(writer.getPath());
        writer.stop();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(pcm.length * 1000 / 176400, 0));
        return file;
    }

    /** The file's PCM, read back through the app's own reader. */
    public static byte[] decodeAac(File file) throws Exception {
        // A fixed 1000 ms duration is registered, whatever the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AacRandomAccessReader reader = new AacRandomAccessReader();
        if (!reader.openFile(file.getPath())) {
            throw new AssertionError("not an AAC file: " + file);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null frame ends the read.
        for (byte[] frame = reader.readFrame(); frame != null; frame = reader.readFrame()) {
            out.write(frame);
        }
        reader.close();
        return out.toByteArray();
    }

    /**
     * Signal-to-noise ratio in dB of decoded against expected, after lining the decoded onset up
     * with the expected one; edges of 4096 frames are left out.
     */
    public static double snrDb(byte[] expected, byte[] decoded) {
        int onset = 0;
        // The onset is the first frame whose left sample reaches 4000, half the tone's amplitude.
        // If no frame does, it ends past the last whole frame.
        while (onset + 4 <= decoded.length && Math.abs(get(decoded, onset)) < 4000) {
            onset += 4;
        }
        double best = -1e9;
        // Shifts run from 256 frames before to 256 frames after the onset, one frame (4 bytes) at
        // a time, never below 0.
        for (int shift = Math.max(0, onset - 256 * 4); shift <= onset + 256 * 4; shift += 4) {
            double signal = 0, noise = 0;
            // Both channels are compared, 2 bytes per sample. The first and last 4096 frames of
            // the expected PCM are skipped, and comparison stops where the decoded data runs out.
            for (int i = 4096 * 4; i + 4096 * 4 < expected.length && shift + i + 2 < decoded.length; i += 2) {
                double e = get(expected, i), d = get(decoded, shift + i);
                signal += e * e;
                noise += (e - d) * (e - d);
            }
            // Noise is floored at 1 to avoid dividing by zero. If nothing was compared, log10(0)
            // is -Infinity and best keeps -1e9.
            best = Math.max(best, 10 * Math.log10(signal / Math.max(noise, 1)));
        }
        return best;
    }

    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is polled every 10 ms against wall-clock time, and an AssertionError is
        // thrown once the deadline passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
