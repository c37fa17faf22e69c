package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.core.type.EqBand;
import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.core.type.Feature;
import com.solvifen.swiss.core.type.InputSource;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.core.type.Track;
import com.solvifen.swiss.core.type.VoiceEffect;
import com.solvifen.swiss.sdk.module.command.CommandEncoderImpl;
import com.solvifen.swiss.sdk.protocol.Protocol.LedMode;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each setting the app makes through DeviceProxy reaches the microphone as its command packet. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneSettingsTest {

    @Test
    public void eachSettingReachesTheMicrophoneAsItsPacket() throws Exception {
        StandInMicrophone mic = StandInMicrophone.connectedAndSynced();
        DeviceProxy proxy = DeviceProxy.getInstance();
        // Packets from the connection and sync are skipped; only those after this index are
        // compared.
        int from = mic.received.size();

        // setVolume sends two packets, {8, 70} and {11, 70}, which is why 29 calls expect 30
        // packets.
        proxy.setVolume(70);
        proxy.setReverb(40);
        proxy.setBalance(60);
        proxy.setSwitch(SwitchState.OPEN);
        proxy.setMonitor(55);
        proxy.setSwitchState(SwitchState.CLOSE);
        proxy.setMute(SwitchState.OPEN);
        proxy.setEnabled(SwitchState.OPEN);
        proxy.sendEffectCommand(EffectCommand.DRY_OPEN);
        proxy.sendEffectCommand(EffectCommand.DEVOCAL_OPEN);
        proxy.sendEffectCommand(EffectCommand.REVERT);                // restores DRY_OPEN
        proxy.setNoiseSuppression(NoiseSuppressUtils.MEDIUM);
        proxy.setEqPreset(EqPreset.fromCode(2));
        proxy.setSpeakerEqPreset(SpeakerEqPreset.fromCode(3));
        proxy.setBandLevel(EqBand.BAND2_G, 6);
        proxy.setBandGain(EqBand.BAND_MASTER_G, 300);
        proxy.setChannelLevel(VoiceEffect.fromValue(1), 3);
        proxy.setTrack(Track.fromValue(2));
        proxy.setAutoCheck(SwitchState.OPEN);
        proxy.setBackground(true);
        proxy.setInputSource(InputSource.fromValue(1));
        proxy.setLedMode(LedMode.BREATHING);
        proxy.enableFeature(Feature.fromValue(40));
        proxy.setCommand(EventType.fromValue(2));
        proxy.startStreaming(BitrateMode.HIGH_BITRATE);             // firmware 0.4.8: SBC, no bitrate
        proxy.stopStreaming(BitrateMode.HIGH_BITRATE);
        proxy.getDeviceInfo().setSwVersion("0.4.10");                 // from 0.4.9 on: QCELT at the bitrate
        proxy.startStreaming(BitrateMode.HIGH_BITRATE);
        proxy.stopStreaming(BitrateMode.HIGH_BITRATE);
        StandInMicrophone.pass(200);
        mic.close();

        // These are the expected pairs in call order. For example, setSwitch(OPEN) gives {14, 1},
        // setMonitor(55) gives {14, 55}, and the streaming pairs carry 0 before the version change
        // and 0xBE after it.
        int[][] sent = {{8, 70}, {11, 70}, {5, 40}, {16, 60}, {14, 1}, {14, 55}, {17, 0}, {33, 1}, {100, 0x10},
                {101, 3}, {101, 9}, {101, 3}, {15, 1}, {34, 2}, {50, 2}, {51, 3}, {1002, 6}, {2000, 300}, {26, 0x301},
                {28, 2}, {28, 1}, {29, 2}, {31, 1}, {32, 3}, {40, 1}, {99, 2}, {3, 0}, {4, 0}, {3, 0xBE}, {4, 0xBE}};
        List<String> expected = new ArrayList<>(), got = new ArrayList<>();
        // A fresh encoder is used for each pair; cutting at byte 9 makes its own sequence number
        // irrelevant.
        for (int[] c : sent) expected.add(body(new CommandEncoderImpl().encode(c[0], c[1])));
        for (byte[] f : mic.received.subList(from, mic.received.size())) {
            if (f.length > 17 && f[16] != 0x14 && f[16] != 0x16 && f[16] != 0x17) got.add(body(f)); // not heartbeats, not clock sync
        }
        assertEquals(expected, got);
        // Index 17 is {2000, 300}: 300 is 0x012C, so the value bytes are 01 2C.
        assertEquals("00 5D 53 53 00 0C 00 0D 00 06 00 04 01 2C AD", expected.get(17)); // SPK_PARAM, master gain, 300
        // 255 is 0x00FF, so its high byte is 00.
        assertEquals("00 5D 53 53 00 0C 00 0D 00 06 00 04 00 FF DB", body(new CommandEncoderImpl().encode(2000, 255))); // 255 has no high byte
    }

    /** The frame from its sub-header on: the header's sequence number is the session's. */
    private static String body(byte[] frame) {
        StringBuilder s = new StringBuilder();
        // Each byte from offset 9 on becomes " %02X". The frame must be longer than 9 bytes, or
        // copyOfRange and the substring below throw.
        for (byte b : Arrays.copyOfRange(frame, 9, frame.length)) s.append(String.format(" %02X", b));
        // This drops the leading space before the first byte.
        return s.substring(1);
    }
}
