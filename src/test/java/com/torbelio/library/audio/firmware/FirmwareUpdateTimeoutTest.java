package com.torbelio.library.audio.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StandInServer;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.ui.ActSetting;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The firmware update's timeout path: the microphone stops acknowledging the firmware it receives. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTimeoutTest {

    @Test
    public void theWatchdogEndsTheUnacknowledgedTransferAndTheFileIsSentAgainPaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        StandInServer server = new StandInServer(StandInServer.DATA);
        server.point();
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.model = 0x32; // "星河K歌", firmware 0.4.8
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        mic.connect();
        for (int i = 0; i < 2000 && SWRecordService.deviceName.isEmpty(); i++) StandInMicrophone.pass(10);
        ActSetting settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        File firmware = new File(StoragePaths.CACHE_DIR, "MiKSet_0425.ota");
        for (int i = 0; i < 1000 && firmware.length() < 1020; i++) StandInMicrophone.pass(10);
        settings.findViewById(R.id.ll_version).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(R.id.pb_progress);
        TextView title = dialog.findViewById(R.id.tv_firmware_title);

        mic.acknowledging = false;
        dialog.findViewById(R.id.update_btn).performClick();
        waitSeconds(12, title); // with the 6 s pause after DFU_BEGIN, most of the watchdog's 18 s
        assertEquals("01", commands(mic));
        assertTrue(dialog.isShowing());
        assertEquals(0, bar.getProgress());

        waitSeconds(120, title);
        mic.close();
        server.stop();

        // TIME_OUT shows nothing; the retry ends the first try (DFU_END), begins again and paces
        // the chunks with its own progress, then ends with the checksum.
        assertEquals("012012", commands(mic));
        assertEquals(1000, mic.dfuBytes);
        assertEquals(mic.dfuSum, mic.dfuChecksum);
        assertEquals(300, bar.getProgress());
        assertEquals(String.format(app.getString(R.string.str_firmware_wait_upgrade_finish), "30"), title.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(SWRecordService.isFirmwareUpdating);
    }

    /** Lets up to this many seconds of the clock pass, until the success countdown shows. */
    private static void waitSeconds(int seconds, TextView title) throws InterruptedException {
        for (int i = 0; i < seconds && !title.getText().toString().endsWith(" 30 s"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The firmware commands the microphone got, in order, a run of DFU_DATA as one "1". */
    private static String commands(StandInMicrophone mic) {
        StringBuilder commands = new StringBuilder();
        for (byte[] f : mic.received) {
            if (f.length > 17 && f[11] == 'S' && f[15] == 0 && f[16] >= 0 && f[16] <= 2 && !(f[16] == 1 && commands.toString().endsWith("1"))) commands.append(f[16]);
        }
        return commands.toString();
    }
}

