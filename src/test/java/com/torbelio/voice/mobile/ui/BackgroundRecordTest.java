package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.solvifen.service.RecordManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

/** The microphone's button records while the app is in the background; back in the app the take goes on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRecordTest {

    @Test
    public void theRecordButtonStartsATakeInTheBackgroundThatTheMainScreenFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.sing(Pcm.wav(Pcm.tone(44100 * 20)));
        // Builds the service from the next service intent the app started, then runs its create
        // and one start command, so the service is live before the screen opens.
        ServiceController<SWRecordService> service = Robolectric.buildService(SWRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service has gone foreground under notification id 2.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
        // Marks the process as foreground before the screen opens; each call to processImportance
        // replaces the whole process list.
        processImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity record = screen.get();
        mic.connect();
        // Polls up to 500 steps of pass(10) for the service to report the microphone's name,
        // instead of waiting a fixed delay.
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);

        // Pausing and stopping the screen and lowering the process to a foreground service put the
        // app in the background, while the service still holds the microphone.
        screen.pause().stop();
        processImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        StandInMicrophone.pass(1200);
        mic.report(8, 1, 1); // RECORD_BUTTON
        StandInMicrophone.pass(3000);
        // The service alone started the take, with no screen in front; the file path is kept to
        // check the rename dialog and the audio later.
        assertEquals(RecordManager.RecordState.START, RecordManager.recordState);
        String path = SWRecordService.currentFile.getPath();

        processImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // restart and resume bring back the same activity instance, so record still points at it.
        screen.restart().resume();
        StandInMicrophone.pass(1000);
        assertTrue(record.isRecording());
        assertTrue(record.findViewById(R.id.ll_record_time).isShown());
        String time = ((TextView) record.findViewById(R.id.tv_record_titme)).getText().toString();
        // Zero-padded HH:MM:SS strings compare in time order, so at least 2 s must already show;
        // the shown time is the failure message.
        assertTrue(time, time.compareTo("00:00:02") >= 0);
        StandInMicrophone.pass(1000);
        // A click now ends the take and opens the rename dialog, filled with the file name without
        // .aac.
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals(new File(path).getName().replace(".aac", ""), ((EditText) rename.findViewById(R.id.et_message)).getText().toString());
        // One work holds the whole take, both halves.
        assertTrue(Pcm.decodeAac(new File(path)).length / 176400.0 > 4);

        mic.report(9, 2, 3500); // 3.5 V: 11 %
        StandInMicrophone.pass(1000);
        // The battery percent is read back from the service's static field.
        assertEquals(11, SWRecordService.deviceBattery);
        // soundPool is a private field of the service, so reflection fetches it to ask its shadow
        // whether the beep resource played.
        SoundPool beeper = ReflectionHelpers.getField(service.get(), "soundPool");
        assertTrue(shadowOf(beeper).wasResourcePlayed(R.raw.beep));
        // The vibrator's last pattern must be 500 then 2000 ms.
        assertArrayEquals(new long[]{500, 2000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.str_tip_battary), ((TextView) warning.findViewById(R.id.tv_message)).getText().toString());
        mic.close();
    }

    /**
     * Makes ActivityManager report a single running process, this package, at the given
     * importance; each call replaces the list, so the last call decides.
     */
    private static void processImportance(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
