package com.torbelio.voice.mobile.widget.voicemodify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's voice button and its six effects, both ways. */
@RunWith(RobolectricTestRunner.class)
public class VoiceModifyPopupTest {

    @Test
    public void anEffectChosenIsSentAndOneChangedOnTheMicrophoneIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.model = 0x32; // "星河K歌"
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        mic.connect();
        // Up to 5 s for the device name, then 1.5 s more for the connection to settle.
        for (int i = 0; i < 500 && SWRecordService.deviceName.isEmpty(); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(1500);

        View voice = record.findViewById(R.id.ll_control_second);
        // The voice button is visible only once the microphone is connected.
        assertTrue(voice.isShown());
        voice.performClick();
        Dialog effects = ShadowDialog.getLatestDialog();
        effects.findViewById(R.id.ll_sence_second).performClick();
        StandInMicrophone.pass(100);
        // The last frame of type 0x11 that the microphone received; bytes 20 and 22 are the low
        // bytes of its param and value.
        byte[] sent = mic.last(0x11);
        assertEquals(6, sent[20]); // SOUND_EFFECT
        assertEquals(2, sent[22]); // the second effect is the device's effect 2
        assertTrue(effects.findViewById(R.id.ll_sence_second).isSelected());

        // The microphone reports effect 5 under param 6, which selects the sixth row and clears
        // the second.
        mic.report(0x11, 6, 5);
        StandInMicrophone.pass(200);
        assertTrue(effects.findViewById(R.id.ll_sence_sixth).isSelected());
        assertFalse(effects.findViewById(R.id.ll_sence_second).isSelected());
        mic.close();
    }
}
