/*
 * Drives the add-music flow in Robolectric, from the record screen through the works and
 * music-selection screens to the Wi-Fi accompaniment screen. At each step, start() takes the
 * Intent the previous activity launched and builds the next activity from it. The first test
 * uploads and deletes files through Browser while the screen is open, picks the remaining song and
 * closes the screen. It then replays each finished activity's result into its caller, back down
 * the chain, until the record screen shows the song. The second test swaps the active network
 * through ConnectivityManager's shadow and a connectivity broadcast.
 */
package com.torbelio.voice.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.torbelio.voice.mobile.ui.ActSelectMusic;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.xiaomi.maiba.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

/** Add music -> Wi-Fi from the works screen, with a browser uploading and deleting. */
@RunWith(RobolectricTestRunner.class)
public class WIFIAccomActivityTest {
    /**
     * Set before each test; network() uses it both to look up ConnectivityManager and to send the
     * connectivity broadcast.
     */
    private Application app;

    /**
     * Runs before every test, so each one starts with the phone connected through Browser.
     */
    @Before
    public void connectPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Browser.connectPhone(app);
    }

    @Test
    public void musicUploadedFromTheBrowserBecomesTheBackingTrack() throws Exception {
        // setup() takes the record screen through create, start and resume, so the click below
        // acts on a live screen.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.fl_record_top_files).performClick();
        SWRecordService.deviceName = "K-mic"; // the microphone is connected
        // Fails here unless the click above launched ActWorks; start() checks the started Intent's
        // target class.
        ActWorks works = start(record, ActWorks.class).get();
        works.findViewById(R.id.pll_right).performClick();
        ActSelectMusic select = start(works, ActSelectMusic.class).get();
        select.findViewById(R.id.ll_wifi).performClick();
        // The controller is kept, not just the activity, so the test can later drive pause, stop
        // and destroy itself.
        ActivityController<WIFIAccomActivity> screen = start(select, WIFIAccomActivity.class);
        WIFIAccomActivity wifi = screen.get();
        // The address shown on screen must be exactly the one Browser uploads to.
        assertEquals(Browser.URL, ((TextView) wifi.findViewById(R.id.wifi_ip_address)).getText().toString());

        Browser.upload("accom", "tango.mp3");
        Browser.upload("accom", "waltz.mp3");
        ListView list = wifi.findViewById(R.id.wifi_listview);
        // The expected order lists waltz.mp3, uploaded second, ahead of tango.mp3.
        Browser.waitFor(list, "[waltz.mp3, tango.mp3]");
        Browser.delete("accom", "tango.mp3");
        Browser.waitFor(list, "[waltz.mp3]");

        wifi.initData(); // the list is read again, as after an upload, while the user taps
        // After the delete, only waltz.mp3 is left, so position 0 is waltz.mp3, which is the name
        // the record screen must show at the end.
        shadowOf(list).performItemClick(0);
        // Destroying the screen has to shut the server down, and assertServedNoMore checks that
        // right after.
        screen.pause().stop().destroy();
        assertServedNoMore();
        // Results travel back in reverse launch order: Wi-Fi to select, select to works, works to
        // record.
        returnResult(wifi, select);
        returnResult(select, works);
        // ActWorks only finishes on this back click, so the click must come before its
        // returnResult, which asserts isFinishing.
        works.findViewById(R.id.pll_back).performClick();
        returnResult(works, record);
        assertEquals("waltz.mp3", ((TextView) record.findViewById(R.id.tv_music_info)).getText().toString());
    }

    @Test
    public void networkLostAsksToConnectAndStopsServingTillItIsBack() throws Exception {
        // Built with no launching Intent, unlike the chain in the first test.
        WIFIAccomActivity wifi = Robolectric.buildActivity(WIFIAccomActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the server is probed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, Browser.open().code());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected info is saved so that network() can restore it later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi state; the broadcast sent in network() is what makes the screen
        // react to it.
        network(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(app.getString(R.string.wifi_please_connect_phone_computer_in_network),
                ((TextView) wifi.findViewById(R.id.wifi_hint_tip)).getText().toString());
        assertServedNoMore();

        network(cm, connected);
        assertEquals(Browser.URL, ((TextView) wifi.findViewById(R.id.wifi_ip_address)).getText().toString());
        assertEquals(200, Browser.open().code());
    }

    /**
     * Replaces the active network, announces the change with CONNECTIVITY_ACTION, then idles the
     * main looper so receivers have run before the caller asserts.
     */
    private void network(ConnectivityManager cm, NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only when Browser.open throws IOException; any answer, even an error status, fails
     * the test.
     */
    private static void assertServedNoMore() {
        try {
            Browser.open();
            fail("the server still answers");
        } catch (IOException refused) {
            // nothing listens on the port
        }
    }

    /**
     * Takes the next Intent the from activity started, which consumes it from the shadow's queue.
     * If nothing was started, that Intent is null and the call fails. The target class is checked
     * before the activity is built with setup() and the main looper is idled.
     */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The finished activity's own Intent lets the shadow match it to the request code the caller
     * used, then its result code and data reach the caller's onActivityResult.
     */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
