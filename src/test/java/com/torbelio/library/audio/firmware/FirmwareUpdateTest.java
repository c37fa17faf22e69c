/*
 * Drives a whole firmware update through the app's own screens, against the server the test points
 * the app at and a microphone that reports firmware older than the file on offer. It first taps
 * update in the old-firmware prompt before any file is cached, and expects a failure toast with no
 * transfer. It then opens the settings page, which fetches the firmware info and downloads the
 * named file. Next it taps update and runs the main looper one message at a time, sampling the
 * progress bar, until the title shows the 30 s countdown. Last it checks the bytes, the checksum
 * and the progress steps the microphone produced.
 */
package com.torbelio.library.audio.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StandInServer;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.ui.ActSetting;
import com.torbelio.voice.mobile.widget.voicemodify.DialogHelper;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The firmware the firmware server offers is sent to the microphone with progress. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void sendsTheFirmwareTheServerOffersOnceItIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        StandInServer server = new StandInServer(StandInServer.DATA);
        server.point();
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.model = 0x32; // "星河K歌", firmware 0.4.8: older than 0.4.20
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        mic.connect();
        // Polls in rounds of StandInMicrophone.pass(10), at most 2000, until the service has named
        // the connected device; if that never happens the loop just ends and the asserts below
        // fail instead.
        for (int i = 0; i < 2000 && SWRecordService.deviceName.isEmpty(); i++) StandInMicrophone.pass(10);

        // The prompt for old firmware, before anything was downloaded: NO_FILE is a failure.
        assertTrue(DialogHelper.tryShowKsongDialog(Robolectric.buildActivity(Activity.class).setup().get()));
        // The latest dialog is the prompt that tryShowKsongDialog has just shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.update_btn).performClick();
        StandInMicrophone.pass(100);
        assertEquals(app.getString(R.string.str_firmware_update_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isShowing());
        assertFalse(SWRecordService.isFirmwareUpdating);
        // A dfuSize of 0 means the microphone was never told a firmware size, so no transfer
        // began.
        assertEquals(0, mic.dfuSize);

        // The settings page fetches the firmware info and downloads the file it names.
        ActSetting settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        File firmware = new File(StoragePaths.CACHE_DIR, "MiKSet_0425.ota");
        // The download counts as done once the cached file holds 1020 bytes; the asserts at the
        // end expect 1000 of them to reach the microphone.
        for (int i = 0; i < 1000 && firmware.length() < 1020; i++) StandInMicrophone.pass(10);
        // Exactly two requests, in this order: the firmware info first, then the file it names.
        assertEquals("[GET /v1/firmware/getByType, GET /v1/firmware/MiKSet_0425.ota]", server.requests.toString());
        assertEquals(app.getString(R.string.str_has_new_version), ((TextView) settings.findViewById(R.id.tv_has_new)).getText().toString());

        settings.findViewById(R.id.ll_version).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(R.id.pb_progress);
        TextView title = dialog.findViewById(R.id.tv_firmware_title);
        dialog.findViewById(R.id.update_btn).performClick();
        // The app's and the microphone's threads run; the dialog then takes its messages one by one.
        List<Integer> seen = new ArrayList<>(Collections.singletonList(0));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each round sleeps 10 ms of real time so the app's and the microphone's threads can run.
        // It then drains the main looper and moves the clock on 10 ms. It stops once the title
        // ends with the countdown's " 30 s", or after 1000 rounds.
        for (int i = 0; i < 1000 && !title.getText().toString().endsWith(" 30 s"); i++) {
            Thread.sleep(10);
            while (!main.isIdle()) {
                // runOneTask rather than idle, so the bar is read between messages; idle would run
                // them all and leave only the final value to see.
                main.runOneTask();
                if (seen.get(seen.size() - 1) != bar.getProgress()) seen.add(bar.getProgress());
            }
            // The clock moves on and runs nothing, so a message that comes now is taken above.
            ShadowSystemClock.advanceBy(10, TimeUnit.MILLISECONDS);
        }
        // Closed before the asserts, so a failing assert does not leave the microphone and the
        // server running.
        mic.close();
        server.stop();

        assertEquals(1000, mic.dfuSize);
        assertEquals(1000, mic.dfuBytes);
        // The checksum the microphone summed over the bytes it received must equal the one the app
        // sent at the end.
        assertEquals(mic.dfuSum, mic.dfuChecksum);
        // Each count the microphone acknowledged moved the bar (of 300), the last one to the end.
        assertEquals(Arrays.asList(0, 38, 76, 115, 153, 192, 230, 268, 300), seen);
        // This text is what ends the loop above, because it ends with " 30 s".
        assertEquals(String.format(app.getString(R.string.str_firmware_wait_upgrade_finish), "30"), title.getText().toString());
        assertFalse(SWRecordService.isFirmwareUpdating);
    }
}
