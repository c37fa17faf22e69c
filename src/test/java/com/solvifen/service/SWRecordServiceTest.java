package com.solvifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.provider.MediaStore;

import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SWRecordServiceTest {

    /**
     * The device name is static, and so is the source manager's selection; both are cleared so
     * later tests start unpaired.
     */
    @After
    public void forgetTheDevice() {
        SWRecordService.deviceName = "";
        AudioSourceManager.getInstance().selectDevice("");
    }

    /** With no activity in front, the microphone's record button starts and stops a take in the service. */
    @Test
    public void recordsATakeWhenTheRecordButtonIsPressed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        byte[] sung = Pcm.tone(44100);
        mic.sing(Pcm.wav(sung));
        // No activity in front: the process runs only the foreground service.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Timer threads that exist before the service is built; any later one must be gone by the
        // end.
        Set<Thread> timers = timerThreads();
        ServiceController<SWRecordService> service = Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        mic.connect();
        // This polls in 10 ms steps, at most 500 of them, until the service has named the
        // connected device.
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);

        // The same report sent twice toggles: this first press starts the take.
        mic.report(8, 1, 1); // RECORD_BUTTON
        // currentFile is set once the take has a file; its path is kept before the take ends.
        for (int i = 0; i < 100 && SWRecordService.currentFile == null; i++) StandInMicrophone.pass(10);
        File file = new File(SWRecordService.currentFile.getPath());
        StandInMicrophone.pass(1500);
        mic.report(8, 1, 1);
        // An empty file path from the manager marks the take as ended.
        for (int i = 0; i < 300 && !"".equals(SWRecordService.recordManager.getFilePath()); i++) StandInMicrophone.pass(10);
        mic.close();

        assertEquals(RecordManager.RecordState.STOP, RecordManager.recordState);
        // The second press saved the take to MediaStore.
        assertEquals(file.getPath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Audio.Media.DATA));
        // The saved file must decode back to the tone with more than 20 dB SNR.
        assertTrue("SNR too low", Pcm.snrDb(sung, Pcm.decodeAac(file)) > 20);

        // Started again, as at each app start, then destroyed: no free-space check is left running.
        service.startCommand(0, 2).destroy();
        // java.util.Timer threads are named "Timer-N". Every such thread still alive must be one
        // that existed before the service started.
        Pcm.await(() -> timers.containsAll(timerThreads()), 5000);
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }
}
