/*
 * Starts the app through its splash screen with each test's server running, and drives the screens
 * it opens. First start passes through the guide and the agreement, each started for a result
 * whose result is handed back to the splash by finishWith. It then goes through the record
 * permission and the update offer before reaching the recording screen. A second start goes
 * straight to the offer. Other tests cover disagreeing, the device report, downloading the offered
 * version, and not offering an older one. Waits poll with StandInMicrophone.pass in bounded loops.
 */
package com.torbelio.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StandInServer;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.ui.ActAgreement;
import com.torbelio.voice.mobile.ui.ActIndextPage;
import com.torbelio.voice.mobile.ui.ActStartPage;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.xiaomi.maiba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** First start through the app's own screens, and the device report and update check at start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A field rather than a local, because anOlderVersionIsNotOffered swaps in a new server and
     * the After method must stop whichever one is current.
     */
    private StandInServer server;

    @Before
    public void installAndPointTheServersHere() throws Exception {
        StartApp.install(RuntimeEnvironment.getApplication());
        server = new StandInServer(StandInServer.DATA);
        server.point();
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    @Test
    public void firstStartGoesThroughGuideAgreementAndPermissionToTheMainScreen() throws Exception {
        ActStartPage splash = launch();
        // The guide comes first and the agreement second; each is checked by class before its
        // button is tapped.
        finishWith(splash, ActIndextPage.class, R.id.fl_next);
        finishWith(splash, ActAgreement.class, R.id.tv_agree);

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(ActStartPage.REQUEST_RECORD_PERMISSION, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        declineTheOffer(splash);

        // Only after the offer is declined does the splash start the recording screen and finish.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, main).setup().get();
        assertTrue(record.findViewById(R.id.fl_record).isShown());

        // On a second launch no guide or agreement is started: the splash goes straight to the
        // offer and then to the recording screen.
        ActStartPage again = launch();
        declineTheOffer(again);
        assertEquals(RecordActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingClosesTheApp() throws Exception {
        ActStartPage splash = launch();
        finishWith(splash, ActIndextPage.class, R.id.fl_next);
        finishWith(splash, ActAgreement.class, R.id.tv_disagree);
        assertTrue(splash.isFinishing());
        // After disagreeing, the agreement flag in the default preferences is still false, so the
        // next start asks again.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sp_umic_default", 0).getBoolean("first_agreement", false));
    }

    @Test
    public void reportsTheDeviceAndDownloadsTheNewerVersionOffered() throws Exception {
        ActStartPage splash = launch();
        // Waits, at most 300 rounds, for both the device report and the offer dialog.
        for (int i = 0; i < 300 && (server.reports.isEmpty() || ShadowDialog.getLatestDialog() == null); i++) StandInMicrophone.pass(10);
        assertEquals("android", server.reports.get(0).get("os"));
        // The app sends the device report only once.
        assertEquals(1, server.reports.size());

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The version stored by the app is the one the server offered.
        assertEquals("1.1.0", KsongApplication.getNewVersionInfo().getAndroidVersion());
        offer.findViewById(R.id.confirm_btn).performClick();
        File apk = new File(StoragePaths.CACHE_DIR, "umic.apk");
        for (int i = 0; i < 300 && !apk.exists(); i++) StandInMicrophone.pass(10);
        // The file can exist before it is fully written, so the test gives it 100 more before
        // comparing bytes with the served file.
        StandInMicrophone.pass(100);
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA, "umic.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anOlderVersionIsNotOffered() throws Exception {
        // The default server is stopped before this test's own data directory is served in its
        // place.
        server.stop();
        File data = Files.createTempDirectory("server").toFile();
        Files.copy(new File(StandInServer.DATA, "upsert.json").toPath(), new File(data, "upsert.json").toPath());
        // Older than the app's 1.0.0, though its digits run together to the larger 0910.
        Files.write(new File(data, "checkversion.json").toPath(), "{\"downLoad\":{\"url\":\"https://203.0.113.10:444/download/umic.apk\",\"androidVersion\":\"0.9.10\"}}".getBytes());
        server = new StandInServer(data);
        server.point();

        launch();
        for (int i = 0; i < 300 && !server.requests.contains("GET /upgrade/checkversion.json"); i++) StandInMicrophone.pass(10);
        // After the check request is seen, the app gets 300 more to show a dialog, so the null
        // below means it chose not to.
        StandInMicrophone.pass(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static ActStartPage launch() {
        return Robolectric.buildActivity(ActStartPage.class).setup().get();
    }

    /** The newer version the server offers shows on the splash, which stays until the offer is declined. */
    private static void declineTheOffer(ActStartPage splash) throws Exception {
        // Waits until an offer dialog is showing, not just created, at most 300 rounds.
        for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) StandInMicrophone.pass(10);
        // The splash is still open while the offer shows; it finishes only after the offer is
        // declined.
        assertFalse(splash.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        StandInMicrophone.pass(50);
    }

    /** Opens the screen the splash started for a result, taps the view, and hands its result back. */
    private static void finishWith(ActStartPage splash, Class<? extends Activity> screen, int viewId) {
        // The splash must have started this screen for a result, and nothing else in between. The
        // screen is built from that same intent, tapped, and must finish. Its result code and
        // intent are then passed to the splash as that request's result.
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        activity.findViewById(viewId).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(splash).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
}
