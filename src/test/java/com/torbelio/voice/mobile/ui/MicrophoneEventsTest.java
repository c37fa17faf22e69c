package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The microphone's buttons and reports reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneEventsTest {

    @Test
    public void buttonsAndReportsReachTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.sing(Pcm.wav(Pcm.tone(44100 * 10)));
        Robolectric.buildService(SWRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        mic.connect();
        // Waits up to 500 steps of 10 for the service to report the microphone's name.
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(1200);

        mic.report(8, 1, 0); // RECORD_BUTTON
        StandInMicrophone.pass(2000);
        assertTrue(record.isRecording());
        mic.report(8, 13, 0); // BUTTON_PRESSED: devocal
        StandInMicrophone.pass(200);
        assertTrue(BaseActivity.isDevocalOpen);
        mic.report(8, 14, 0); // BUTTON_RELEASE
        StandInMicrophone.pass(200);
        assertFalse(BaseActivity.isDevocalOpen);
        mic.report(0x11, 6, 3); // the effect changed on the microphone
        mic.report(0x11, 1, 40); // and its reverb
        // The values sent, 3 and 40, come back unchanged through BaseActivity's getters.
        StandInMicrophone.pass(200);
        assertEquals(3, BaseActivity.getEffectParam());
        assertEquals(40, BaseActivity.getReverberValue());

        // The same record report a second time ends the take.
        mic.report(8, 1, 0);
        StandInMicrophone.pass(1000);
        assertFalse(record.isRecording());
        // A take the button ends is kept, without the rename dialog.
        assertEquals(1, new File(StoragePaths.AUDIO_DIR).list().length);
        // No dialog opened during the whole test, the rename dialog included.
        assertNull(ShadowDialog.getLatestDialog());
        mic.close();
    }
}
