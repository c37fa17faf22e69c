/*
 * Tests WIFIActivity opened with an explicit Intent. The first test uploads an audio file and a
 * video file through Browser and checks that both are listed. Leaving with the back key must
 * report a change: result code 1 with isUpdate set to true. A second opening lists the same files,
 * follows a delete, and leaving through the top button reports the change too. The second test
 * closes the screen and then plays a file through PlaybackController to its end.
 */
package com.torbelio.voice.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.torbelio.library.media.PlaybackController;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The works manager serves the audio and video folders; what a browser changes is reported back. */
@RunWith(RobolectricTestRunner.class)
public class WIFIActivityTest {

    @Test
    public void uploadsAndDeletesFollowTheListAndAreReportedWhicheverBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Browser.connectPhone(app);

        ActivityController<WIFIActivity> screen = open(app);
        WIFIActivity wifi = screen.get();
        assertEquals(Browser.URL, ((TextView) wifi.findViewById(R.id.wifi_ip)).getText().toString());
        Browser.upload("audio", "duet.aac");
        Browser.upload("video", "show.mp4");
        // show.mp4, uploaded last, is expected first.
        Browser.waitFor(wifi.findViewById(R.id.wifi_listview), "[show.mp4, duet.aac]");
        // Only a key-down event is dispatched; that alone has to finish the screen with a result.
        wifi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertReportedUpdate(wifi);
        screen.pause().stop().destroy();

        // A fresh instance must list both files again, read from the folders rather than kept from
        // the first screen.
        wifi = open(app).get();
        ListView list = wifi.findViewById(R.id.wifi_listview);
        Browser.waitFor(list, "[show.mp4, duet.aac]");
        Browser.delete("audio", "duet.aac");
        Browser.waitFor(list, "[show.mp4]");
        // The top button is the second way out, and it must report the change just as the back key
        // does.
        wifi.findViewById(R.id.top_rl_btn).performClick();
        assertReportedUpdate(wifi);
    }

    @Test
    public void playbackThatEndsAfterTheScreenClosedLeavesItAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Browser.connectPhone(app);
        // The screen is fully destroyed before any playback starts.
        open(app).pause().stop().destroy();

        PlaybackController playback = PlaybackController.getInstance();
        playback.openSource(app, Uri.fromFile(new File(StoragePaths.AUDIO_DIR, "duet.aac")));
        // Fires the completion listener directly. The test has no assertions, so it fails only if
        // this or release throws.
        shadowOf(playback.getPlayer()).invokeCompletionListener();
        playback.release(true);
    }

    /**
     * Opens with an explicit Intent and idles the main looper, so work posted during setup has run
     * before the caller checks the screen.
     */
    private static ActivityController<WIFIActivity> open(Application app) {
        ActivityController<WIFIActivity> screen = Robolectric.buildActivity(WIFIActivity.class, new Intent(app, WIFIActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The extra defaults to false, so a result with no isUpdate extra fails the check.
     */
    private static void assertReportedUpdate(WIFIActivity wifi) {
        assertTrue(wifi.isFinishing());
        assertEquals(1, shadowOf(wifi).getResultCode());
        assertTrue(shadowOf(wifi).getResultIntent().getBooleanExtra("isUpdate", false));
    }
}
