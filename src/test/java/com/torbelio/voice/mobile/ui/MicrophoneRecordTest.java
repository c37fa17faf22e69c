package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen records the Bluetooth microphone's stream; switching it off ends the take and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneRecordTest {

    @Test
    public void recordsTheMicrophoneUntilItIsSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        byte[] tone = Pcm.tone(44100);
        byte[] sung = new byte[4 * 44100 * 4 + tone.length]; // 4 s of silence outlast the countdown
        // The tone is copied to the end, so the leading bytes stay zero and make up the silence.
        System.arraycopy(tone, 0, sung, sung.length - tone.length, tone.length);
        mic.sing(Pcm.wav(sung));
        Robolectric.buildService(SWRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        TextView name = record.findViewById(R.id.tv_record_top_left);
        // Before the link, the label shows the not-connected text.
        assertEquals(app.getString(R.string.str_record_no_connect), name.getText().toString());
        mic.connect();
        // Polls up to 500 steps of 10 for the label to show the microphone's name.
        for (int i = 0; i < 500 && !"AudioWow".equals(name.getText().toString()); i++) StandInMicrophone.pass(10);
        assertEquals("AudioWow", name.getText().toString());

        record.findViewById(R.id.fl_record).performClick();
        // 6500 ms take the stream past its 4 s of silence, so the take has reached the tone.
        StandInMicrophone.pass(6500);
        assertTrue(record.isRecording());
        // The phone loses the microphone's A2DP link, as when it is switched off.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        mic.close();
        StandInMicrophone.pass(1000);

        assertFalse(record.isRecording());
        assertEquals(app.getString(R.string.str_record_no_connect), name.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        File[] works = new File(StoragePaths.AUDIO_DIR).listFiles();
        assertEquals(1, works.length);
        // works holds a single file, so works[0] is the take, and its audio is scored against the
        // tone alone.
        assertTrue("SNR too low", Pcm.snrDb(tone, Pcm.decodeAac(works[0])) > 20);
    }
}
