// Stand-in for the Bluetooth karaoke microphone: bonded and connected through Robolectric's Bluetooth shadows, it plays the device's side of the RFCOMM protocol.
package com.solvifen.swiss.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.SwissSdk;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Frames both ways: FF 5A N(2) 40 seq sid 02 cks | 00 5D 'S' 'S' N-12(2) type(2) | payload | cks.
 * It streams from the moment the app sends AUDIO_BEGIN, at 44100 frames a second of the clock: the
 * PCM it was given to sing, plus what the app plays through AudioTrack, heard latencyMs later.
 */
public class StandInMicrophone {
    static {
        System.loadLibrary("standin-sbcenc");
    }

    private static native long sbcOpen(int bitpool);

    private static native int sbcEncode(long handle, byte[] pcm, byte[] out);

    private static native void sbcClose(long handle);

    private static final int RATE = 44100, FRAMES = 768; // one audio packet: six SBC frames of 128

    /** Firmware version "a.b.c" (below 0.4.9 the app asks for SBC) and model code (0x41 "AudioWow"). */
    public String version = "0.4.8";
    public int model = 0x41;
    public String serial = "SM41A0B1C2D3E4F5", machineCode = "5A3C9E01";
    public int latencyMs = 100;
    /** Every frame the app wrote, heartbeats and the init blob included. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public volatile long dfuSize, dfuBytes, dfuSum, dfuChecksum;
    /** Whether it reports the firmware bytes it has received; false stands for a microphone that stops answering. */
    public volatile boolean acknowledging = true;

    private final BluetoothDevice device;
    private final Link toApp = new Link();
    private final DataInputStream fromApp;
    private final Map<Integer, Integer> state = new ConcurrentHashMap<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> hear(data, format);
    private final long sbc = sbcOpen(53);
    private final Thread thread = new Thread(this::run, "stand-in microphone");
    private volatile boolean running = true;
    private short[] voice = new short[0];
    private int[] air = new int[0];
    private long streamStart = -1, captured, speakerAt, offset, probeApp, probeAt, dfuReported;
    private int seq;

    public StandInMicrophone(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setBondedDevices(new HashSet<>(Collections.singleton(device)));
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Robolectric hands out one socket, the same the app will get and connect. Its pipe to the
        // app breaks once the thread that last read it ends, so the app reads a Link instead.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ReflectionHelpers.setField(shadowOf(socket), "inputStream", toApp);
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        ShadowAudioTrack.addAudioDataListener(ear);
        thread.setDaemon(true);
        thread.start();
    }

    /** The phone reports the microphone's A2DP link up, as when it is switched on beside it. */
    public void connect() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** The SDK started, a microphone switched on beside the phone, and the app's clock synced with it. */
    public static StandInMicrophone connectedAndSynced() throws IOException, InterruptedException {
        SwissSdk.initWithAuth(RuntimeEnvironment.getApplication(), "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        DeviceProxy.getInstance(); // made before the link comes up, so it hears of it
        mic.connect();
        for (int i = 0; i < 500 && mic.last(0x17) == null; i++) pass(10); // clock synced
        return mic;
    }

    /** What the singer sings into it: a 44.1 kHz stereo 16-bit WAV, from the start of each stream. */
    public void sing(File wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getShort(22) != 2 || b.getInt(24) != RATE || b.getShort(34) != 16) throw new IOException("not 44.1 kHz stereo s16");
        int at = 12;
        while (b.getInt(at) != 0x61746164) at += 8 + b.getInt(at + 4); // "data"
        short[] pcm = new short[b.getInt(at + 4) / 2];
        ((ByteBuffer) b.position(at + 8)).asShortBuffer().get(pcm);
        voice = pcm;
    }

    /**
     * Something happens on the microphone and it tells the app: type and param as on the wire
     * (BUTTON_PRESSED 8 with the event code, STATUS_INFO 9 with the report type, MIC/SPK_PARAM
     * 12/13, EFFECT_PARAM 0x11 with its four entries, SN_AUTH 0x20/0x22 with its serial number).
     */
    public void report(int type, int param, int value) {
        state.put(type << 16 | param, value);
        byte[] p = new byte[type == 0x11 ? 24 : type >= 0x20 ? 28 : 6];
        if (type == 0x11) {
            int[] ids = {1, 2, 5, 6};
            for (int i = 0; i < 4; i++) tlv(p, 6 * i, ids[i], state.getOrDefault(type << 16 | ids[i], 0));
        } else if (type >= 0x20) {
            p[1] = 28;
            System.arraycopy(serial.getBytes(), 0, p, 4, 16);
            System.arraycopy(machineCode.getBytes(), 0, p, 20, 8);
        } else {
            tlv(p, 0, param, value);
        }
        toApp.write(frame(type, p));
    }

    /** The last command the app sent of this message type, or null. */
    public byte[] last(int type) {
        byte[] found = null;
        for (byte[] f : received) if (f.length > 17 && f[11] == 'S' && u(f, 15, 2) == type) found = f;
        return found;
    }

    public void close() throws InterruptedException {
        running = false;
        toApp.close();
        ShadowAudioTrack.removeAudioDataListener(ear);
        thread.join();
        sbcClose(sbc);
    }

    /** Lets ms of the clock pass in 10 ms steps, with real time for the app's and the device's threads. */
    public static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private void run() {
        try {
            while (running) {
                while (fromApp.available() > 0) {
                    byte[] f = new byte[4];
                    fromApp.readFully(f);
                    f = Arrays.copyOf(f, Math.max(4, (int) u(f, 2, 2)));
                    fromApp.readFully(f, 4, f.length - 4);
                    received.add(f);
                    onFrame(f);
                    if (acknowledging && dfuReported != dfuBytes) toApp.write(frame(1, put(new byte[4], 0, dfuReported = dfuBytes, 4))); // bytes received so far
                }
                for (byte[] pcm; running && (pcm = nextPcm()) != null; ) { // AUDIO_STREAM_VER: the first sample's time on the app's clock
                    if (toApp.available() > 65536) continue; // the app is not reading: the packet is lost
                    byte[] sbcFrames = new byte[pcm.length];
                    int len = sbcEncode(sbc, pcm, sbcFrames);
                    byte[] p = put(new byte[4 + len], 0, streamStart + (captured - FRAMES) * 1000 / RATE - offset, 4);
                    System.arraycopy(sbcFrames, 0, p, 4, len);
                    toApp.write(frame(0x104, p));
                }
                Thread.sleep(2);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    private void onFrame(byte[] f) {
        int n = f.length;
        if (n <= 17) return; // heartbeat
        if (f[11] != 'S' || f[12] != 'S') { // the init blob: answer with the model and the versions
            String[] v = version.split("\\.");
            int code = Integer.parseInt(v[0]) << 12 | Integer.parseInt(v[1]) << 8 | Integer.parseInt(v[2]);
            byte[] p = new byte[42];
            for (int i = 0; i < 7; i++) tlv(p, 6 * i, i, i == 0 ? model : code);
            toApp.write(frame(6, p));
            return;
        }
        int type = (int) u(f, 15, 2), param = (int) u(f, 19, 2);
        long now = SystemClock.elapsedRealtime();
        switch (type) {
            case 0: // DFU_BEGIN: 00 06 ota 00 size(4)
                dfuSize = u(f, 21, 4);
                dfuBytes = dfuSum = dfuReported = 0;
                break;
            case 1: // DFU_DATA: the raw chunk
                for (int i = 17; i < n - 1; i++) dfuSum += f[i] & 0xFF;
                dfuBytes += n - 18;
                break;
            case 2: // DFU_END: 00 06 ota 00 checksum(4)
                dfuChecksum = u(f, 21, 4);
                break;
            case 3: // AUDIO_BEGIN (any bitrate: this microphone only has SBC)
                synchronized (this) {
                    streamStart = now;
                    captured = speakerAt = 0;
                    air = new int[0];
                }
                break;
            case 5: // AUDIO_END
                streamStart = -1;
                break;
            case 0x14: // NTP_SYNC probe carrying the app's time t1: answer with NTP_DELAY_REQ at t2 = t3
                probeApp = u(f, 19, 4);
                probeAt = now;
                toApp.write(frame(0x15, put(new byte[]{0, 6, 0, 0, 0, 0}, 2, now, 4)));
                break;
            case 0x16:
            case 0x17: // NTP_DELAY_RESP(_FINAL) carrying t4: offset = ((t2 - t1) - (t4 - t3)) / 2
                offset = ((probeAt - probeApp) - (u(f, 19, 4) - probeAt)) / 2;
                break;
            default: // a setting: 00 06 param value
                state.put(type << 16 | param, (int) u(f, 21, 2));
        }
    }

    /** The next packet's PCM once the clock has reached its end, or null. */
    private synchronized byte[] nextPcm() {
        if (streamStart < 0 || captured + FRAMES > (SystemClock.elapsedRealtime() - streamStart) * RATE / 1000) return null;
        byte[] pcm = new byte[FRAMES * 4];
        for (int i = 0; i < FRAMES * 2; i++) {
            int k = (int) captured * 2 + i;
            int s = Math.max(-32768, Math.min(32767, (k < voice.length ? voice[k] : 0) + (k < air.length ? air[k] : 0)));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        captured += FRAMES;
        return pcm;
    }

    /** The app's speaker: its sound reaches the microphone latencyMs after it is written. */
    private synchronized void hear(byte[] data, AudioFormat format) {
        if (streamStart < 0 || format.getEncoding() != AudioFormat.ENCODING_PCM_16BIT || format.getSampleRate() != RATE) return;
        int ch = format.getChannelCount(), frames = data.length / 2 / ch;
        long at = Math.max(speakerAt, (SystemClock.elapsedRealtime() - streamStart + latencyMs) * RATE / 1000);
        if (air.length < (at + frames) * 2) air = Arrays.copyOf(air, (int) (at + frames) * 2);
        for (int i = 0; i < frames * 2; i++) {
            int j = 2 * (i / 2 * ch + Math.min(i % 2, ch - 1));
            air[(int) at * 2 + i] += (short) (data[j] & 0xFF | data[j + 1] << 8);
        }
        speakerAt = at + frames;
    }

    private synchronized byte[] frame(int type, byte[] payload) {
        int n = payload.length + 18;
        byte[] f = new byte[n];
        put(f, 0, 0xFF5A0000L | n, 4);
        f[4] = 0x40;
        f[5] = (byte) seq++;
        f[7] = 2;
        f[8] = sum(f, 0, 8);
        put(f, 9, 0x005D5353L, 4);
        put(f, 13, n - 12, 2);
        put(f, 15, type, 2);
        System.arraycopy(payload, 0, f, 17, payload.length);
        f[n - 1] = sum(f, 9, n - 1);
        return f;
    }

    private static void tlv(byte[] p, int at, int id, int value) {
        put(p, at, 6L << 32 | (id & 0xFFFFL) << 16 | value & 0xFFFF, 6);
    }

    private static byte[] put(byte[] b, int at, long value, int size) {
        for (int i = 0; i < size; i++) b[at + i] = (byte) (value >> 8 * (size - 1 - i));
        return b;
    }

    private static long u(byte[] b, int at, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) v = v << 8 | b[at + i] & 0xFF;
        return v;
    }

    private static byte sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i];
        return (byte) -s;
    }

    /** Device to app: whole frames that any thread may read. */
    private static class Link extends InputStream {
        private byte[] buffer = new byte[0];
        private int at;
        private boolean closed;

        synchronized void write(byte[] frame) {
            if (closed) return;
            buffer = Arrays.copyOf(Arrays.copyOfRange(buffer, at, buffer.length), available() + frame.length);
            System.arraycopy(frame, 0, buffer, buffer.length - frame.length, frame.length);
            at = 0;
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return buffer.length - at;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            try {
                while (available() == 0 && !closed) wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            int n = Math.min(len, available());
            if (n == 0) return -1;
            System.arraycopy(buffer, at, b, off, n);
            at += n;
            return n;
        }

        @Override
        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }

    /**
     * The phone's speaker: it plays in time from its first write (Robolectric's AudioTrack takes
     * every write at once, and drops short[] ones). Its playhead moves by the wall clock, which
     * WavePlayer times its start against. Listed in robolectric.properties.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long start = -1;

        @Implementation
        protected int native_write_short(short[] data, int offset, int count, int format, boolean blocking) {
            ByteBuffer b = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.asShortBuffer().put(data, offset, count);
            return native_write_byte(b.array(), 0, count * 2, format, blocking) / 2;
        }

        @Override
        @Implementation
        protected int native_write_byte(byte[] data, int offset, int count, int format, boolean blocking) {
            if (start < 0) start = System.currentTimeMillis();
            return super.native_write_byte(data, offset, count, format, blocking);
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            long played = start < 0 ? 0 : (System.currentTimeMillis() - start) * track.getSampleRate() / 1000;
            return (int) Math.min(super.getPlaybackHeadPosition(), played);
        }
    }
}
