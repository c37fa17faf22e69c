package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.listener.OnDataListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnSwitchListener;
import com.solvifen.swiss.sdk.SerialAuthenticator;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What happens on the microphone reaches the app's listeners, and the serial check is refused. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneEventsTest {

    @Test
    public void eachReportReachesItsListener() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DATA);
        server.point();
        SwissSdk.initWithAuth(RuntimeEnvironment.getApplication(), "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        DeviceProxy proxy = DeviceProxy.getInstance();
        final List<String> heard = new CopyOnWriteArrayList<>();
        // up is set only by onStatus, and the test waits on it before sending any report.
        final boolean[] up = new boolean[1];
        // Each callback adds a tag naming the microphone report it stands for in the expected
        // list, not the callback's own name.
        proxy.addOnEventListener(new OnEventListener() {
            public void onMessage(String message) { heard.add("sn " + message); }
            public void onStatus(String name, boolean connected) { up[0] = connected; }
            public void onOpen() { heard.add("record"); }
            public void onClose() { heard.add("mfb single"); }
            public void onError() { heard.add("mfb double"); }
        });
        proxy.addRecordingListener(on -> heard.add("button " + on));
        proxy.addSwitchListener(new OnSwitchListener() {
            public void onSwitchOn(boolean on) { heard.add("jack " + on); }
            public void onSwitchOff(boolean off) { heard.add("jack mic " + off); }
        });
        proxy.addToggleListener(on -> heard.add("k-mic " + on));
        proxy.addVolumeListener(level -> heard.add("battery " + level));
        proxy.addMuteListener(on -> heard.add("a2dp " + on));
        proxy.setOnEffectListener(effect -> heard.add("effect " + effect));
        proxy.setOnReverberListener(ratio -> heard.add("reverb " + ratio));
        proxy.addAudioListener(on -> heard.add("dsp " + on));
        proxy.addOnDataListener(new OnDataListener() {
            public void onDataReceived(EqPreset preset) { heard.add("mic eq " + preset.getValue()); }
            public void onDataReceived(SpeakerEqPreset preset) { heard.add("speaker eq " + preset.getValue()); }
        });
        mic.connect();
        // This waits in 10 ms steps, at most 500 of them, for the connection status.
        for (int i = 0; i < 500 && !up[0]; i++) StandInMicrophone.pass(10);

        // These are type-8 reports, in this order. Some codes give two listener calls, so nine
        // reports yield eleven entries, from "record" to "mfb double".
        for (int code : new int[]{1, 13, 14, 8, 10, 11, 12, 15, 16}) mic.report(8, code, 0);
        // The listener gets a level of 50, not the millivolts reported.
        mic.report(9, 2, 3825);     // battery mV
        mic.report(9, 0x20, 0x81);  // A2DP streaming
        mic.report(0x11, 1, 40);    // reverb ratio
        // Each 0x11 report calls the effect, reverb and DSP listeners together with the current
        // state. The reverb report gives "effect 0, reverb 40, dsp false", this one "effect 0,
        // reverb 40, dsp true", and the effect report "effect 3, reverb 40, dsp true".
        mic.report(0x11, 5, 0x40);  // DSP status: effects on
        mic.report(0x11, 6, 3);     // sound effect
        // Type 12 goes to the mic EQ listener with value 2; type 13 goes to the speaker EQ
        // listener with value 4.
        mic.report(12, 3, 2);
        mic.report(13, 3, 4);
        mic.report(0x22, 0, 0);     // SN report
        mic.report(0x20, 0, 0);     // SN challenge: the app asks the server
        List<String> expected = Arrays.asList("record", "button true", "button false", "jack true", "jack mic true",
                "jack false", "jack mic false", "k-mic true", "k-mic false", "mfb single", "mfb double", "battery 50", "a2dp true",
                "effect 0", "reverb 40", "dsp false", "effect 0", "reverb 40", "dsp true", "effect 3", "reverb 40", "dsp true",
                "mic eq 2", "speaker eq 4", "sn " + mic.serial);
        // The loop stops once every expected entry has arrived and the server has logged the
        // check, or after 300 steps.
        for (int i = 0; i < 300 && (heard.size() < expected.size() || !server.requests.contains("POST /v1/auth/checkSerialNumber")); i++) {
            StandInMicrophone.pass(10);
        }
        mic.close();
        server.stop();

        assertEquals(expected, heard);
        // After the SN report, getName returns the microphone's serial.
        assertEquals(mic.serial, proxy.getName());
        assertTrue(server.requests.contains("POST /v1/auth/checkSerialNumber"));
    }

    @Test
    public void serialCheckIsRefusedByTheServer() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DATA);
        server.point();
        final List<Object> result = new CopyOnWriteArrayList<>();
        // The callback adds the result flag, the serial and the server's message, in that order.
        SerialAuthenticator.checkSerialNumber("SM41A0B1C2D3E4F5", "5A3C9E01", (ok, sn, message) -> result.addAll(Arrays.asList(ok, sn, message)));
        for (int i = 0; i < 500 && result.isEmpty(); i++) Thread.sleep(10);
        server.stop();

        assertFalse((Boolean) result.get(0));
        assertEquals("SM41A0B1C2D3E4F5", result.get(1));
        // The message begins with the HTTP status 403.
        assertTrue(String.valueOf(result.get(2)), String.valueOf(result.get(2)).startsWith("403"));
    }
}
