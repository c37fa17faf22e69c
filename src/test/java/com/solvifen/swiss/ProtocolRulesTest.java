/*
 * Feeds hand-built device frames through PacketDecoder and records what it posts to a main-looper
 * Handler. PacketHandlerFactory.setDependencies gives the handler a DeviceInfo, and the test reads
 * that DeviceInfo back. Each message is stored as "what arg1", and posts are only delivered when
 * decode idles the looper. The tests cover checksum and length rejection, version parsing, battery
 * reports on change, and state packing.
 */
package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.sdk.core.protocol.ProtocolCode;
import com.solvifen.swiss.sdk.module.packet.PacketDecoder;
import com.solvifen.swiss.sdk.protocol2.PacketHandlerFactory;
import com.solvifen.swiss.sdk.session.NativeHandle;
import com.solvifen.swiss.sdk.util.SwissIntents;
import com.solvifen.swiss.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the microphone's frames as the SDK reads them: checksum, length, versions, battery. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    private final List<String> posted = new ArrayList<>();
    private final DeviceInfo info = new DeviceInfo();

    @Before
    public void setUp() {
        // The dependencies are set again before each test, with a fresh handler bound to the main
        // looper.
        PacketHandlerFactory.getInstance().setDependencies(info, new NativeHandle(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // For example, a posted message with what 30002 and arg1 0 is recorded as "30002
                // 0".
                posted.add(m.what + " " + m.arg1);
            }
        });
    }

    @Test
    public void framesFailingTheChecksumOrCutShortAreDropped() {
        byte[] record = frame(8, 1, 0); // BUTTON_PRESSED, RECORD_BUTTON
        byte[] corrupt = record.clone();
        // For frame(8, 1, 0), n = 24 and the only entry spans bytes 17 to 22. Byte 22 is the low
        // byte of the value, and flipping it without redoing the checksum breaks the checksum.
        corrupt[22] ^= 1;
        // Three frames go in: the corrupted one, one cut 2 bytes short, and the intact one. Only
        // one post is expected.
        decode(corrupt, Arrays.copyOf(record, record.length - 2), record);

        assertEquals(Arrays.asList("30002 0"), posted);
    }

    @Test
    public void versionReportNamesTheModelAndReadsItsVersions() {
        // The first frame has eight entries, so it is 18 + 48 = 66 bytes long. The second has
        // seven entries and is 60 bytes long. Only a single post may result from the pair.
        decode(frame(6, 0, 0x40, 1, 0x0409, 2, 0x0409, 3, 0x0409, 4, 0x0409, 5, 0x0409, 6, 0x0409, 7, 0), // not 60 bytes long
                frame(6, 0, 0x41, 1, 0x041A, 2, 0x041A, 3, 0x041A, 4, 0x041A, 5, 0x041A, 6, 0x90C8));

        assertEquals(Arrays.asList("30000 0"), posted);
        assertEquals("AudioWow", info.getDeviceName());
        assertEquals("9.0.200", info.getFirmwareVersion());
        // Version parts are compared as numbers: "26" sorts before "9" as text, yet 0.4.26 comes
        // out greater.
        assertTrue(Utils.compareVersions("0.4.26", "0.4.9") > 0 && Utils.compareVersions("0.4.8", "0.4.9") < 0); // SBC below 0.4.9
    }

    @Test
    public void batteryMillivoltsMapToPercentReportedOnChange() {
        // lastBatteryLevel is static, so it is reset here to keep earlier tests from deciding what
        // counts as a change.
        PacketHandlerFactory.lastBatteryLevel = 0;
        // From five readings, the asserted three posts mean that 3300 posts nothing, the repeated
        // 3825 posts nothing, and 3825, 4400 and 3409 post 50, 100 and 1.
        decode(frame(9, 2, 3300), frame(9, 2, 3825), frame(9, 2, 3825), frame(9, 2, 4400), frame(9, 2, 3409));

        assertEquals(Arrays.asList("30001 50", "30001 100", "30001 1"), posted);
    }

    @Test
    public void twoStatesPackIntoTheFirstTwoFieldsOfFour() {
        ProtocolCode one = () -> 1, two = () -> 2, none = () -> 0;
        assertEquals(SwissIntents.packFour(one, two, none, none), SwissIntents.packTwo(one, two));
    }

    private void decode(byte[]... frames) {
        // Each frame gets a new decoder, so frames share no decoder state.
        for (byte[] f : frames) new PacketDecoder().decode(f);
        // Idling the looper runs the posted messages, which only then reach the posted list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device frame whose payload is 6-byte entries: length 6, id, value. */
    private static byte[] frame(int type, int... idValue) {
        // The frame is 17 header bytes, plus 6 bytes per id/value pair (idValue.length * 3), plus
        // 1 checksum byte.
        int n = 18 + idValue.length * 3;
        // ByteBuffer writes big-endian. The total length goes at bytes 2-3, nine fixed bytes at
        // 4-12, n - 12 at 13-14, and the type at 15-16.
        ByteBuffer b = ByteBuffer.allocate(n).put(new byte[]{(byte) 0xFF, 0x5A}).putShort((short) n)
                .put(new byte[]{0x40, 7, 0, 2, 0, 0, 0x5D, 'S', 'S'}).putShort((short) (n - 12)).putShort((short) type);
        for (int i = 0; i < idValue.length; i += 2) b.putShort((short) 6).putShort((short) idValue[i]).putShort((short) idValue[i + 1]);
        byte[] f = b.array();
        // The checksum byte starts at 0 and has bytes 9 to n-2 subtracted from it. Bytes 9 to n-1
        // therefore sum to 0 modulo 256; if they summed to 0x13, the checksum would be 0xED.
        for (int i = 9; i < n - 1; i++) f[n - 1] -= f[i];
        return f;
    }
}
