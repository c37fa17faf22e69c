package com.torbelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.service.WebService;
import com.xiaomi.maiba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Wi-Fi transfer server's rules, over real HTTP on 127.0.0.1: the service the app declares for
 * org.join.service.WS serves the accompaniment folder as the add-music screen binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    /**
     * The port comes from Constants.Config, the same value the server listens on.
     */
    private static final String HOST = "http://127.0.0.1:" + Constants.Config.PORT;

    /**
     * Redirects are not followed, so the 303 that answers an upload or a delete shows up as the
     * status code instead of the page it points to.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
    /**
     * One string per listener callback, in arrival order; setUp expects exactly "[started]" before
     * any test runs.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private ServiceController<WebService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host's part: storage is mounted, and the service the manifest declares for the
        // app's action is created and bound, as Android does for doBindService.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setPackage limits the lookup to this app, so resolveService finds the app's own
        // declaration for the action.
        Intent intent = new Intent("org.join.service.WS").setPackage(app.getPackageName());
        // Fails if the manifest maps the action to any class other than WebService.
        assertEquals(WebService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        controller = Robolectric.buildService(WebService.class, intent).create();
        WSReceiver.register(app, new Events());
        new File(StoragePaths.ACCOM_DIR).mkdirs();
        ((WebService.LocalBinder) controller.get().onBind(intent)).getService()
                .startServer(StoragePaths.BASE_DIR, new String[]{StoragePaths.ACCOM_DIR_NO_SEP});
        // Delivers the start broadcast to Events before the assertion below reads events.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event, so neither an error nor a stop arrived during startup.
        assertEquals("[started]", events.toString());
    }

    @After
    public void tearDown() {
        // Destroying the service ends the server, so the next test's setUp can start it again on
        // the same port.
        controller.destroy();
        WSReceiver.unregister(app);
    }

    @Test
    public void uploadedFileIsListedThenDeleted() throws Exception {
        // A form part named file holding 5000 zero bytes, with a space in its file name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "my song.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[5000]))
                .build();
        assertEquals(303, call(new Request.Builder().url(HOST + "/accom").post(body)).code());
        File song = new File(StoragePaths.ACCOM_DIR_NO_SEP + "/my song.mp3");
        // The file is saved under its multipart file name with all 5000 bytes.
        assertEquals(5000, song.length());
        assertTrue(events.contains("uploaded " + song.getPath()));
        // The backreference \1 requires bytesRead to equal contentLength: "update 5200 5200"
        // matches, "update 4096 5200" does not, so some progress event must report the body as
        // fully read.
        assertTrue(events.stream().anyMatch(e -> e.matches("update (\\d+) \\1")));
        assertTrue(page("/").contains("my song.mp3"));

        // The space is sent as %20, and the ?delete query on a POST asks the server to delete the
        // file.
        assertEquals(303, call(new Request.Builder().url(HOST + "/accom/my%20song.mp3?delete").post(empty())).code());
        assertFalse(song.exists());
        // The delete is the last event, with result "0".
        assertEquals("deleted " + song.getPath() + " 0", events.get(events.size() - 1));
        assertFalse(page("/").contains("my song.mp3"));
    }

    @Test
    public void onlyAppointedFoldersAndExistingFilesAreServed() throws Exception {
        // Only the accompaniment folder was appointed, so a POST to /audio is refused.
        Response forbidden = call(new Request.Builder().url(HOST + "/audio").post(empty()));
        assertEquals(403, forbidden.code());
        String text = forbidden.body().string();
        assertTrue(text.contains("403 Forbidden") && text.contains(app.getString(R.string.wifi_file_transmission)));
        // The error page is filled in from a template: it must carry the app's title string and no
        // unreplaced {% marker.
        assertFalse(text.contains("{%"));

        // Inside the appointed folder, deleting a file that does not exist gives 404 rather than
        // 403.
        Response missing = call(new Request.Builder().url(HOST + "/accom/none.mp3?delete").post(empty()));
        assertEquals(404, missing.code());
        assertTrue(missing.body().string().contains("404 Not Found"));

        // Any path then gets 503; setUp mounts storage again before the next test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Response unavailable = call(new Request.Builder().url(HOST + "/"));
        assertEquals(503, unavailable.code());
        assertTrue(unavailable.body().string().contains("503 Service Unavailable"));
    }

    /**
     * An empty body with no media type, because okhttp needs a body for a POST.
     */
    private static RequestBody empty() {
        return RequestBody.create(null, new byte[0]);
    }

    /**
     * Runs the request synchronously, then idles the main looper so listener callbacks caused by
     * the request are in events on return.
     */
    private Response call(Request.Builder request) throws Exception {
        Response response = client.newCall(request.build()).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    /**
     * A GET that must answer 200; returns the body as text.
     */
    private String page(String path) throws Exception {
        Response response = call(new Request.Builder().url(HOST + path));
        assertEquals(200, response.code());
        return response.body().string();
    }

    /**
     * Each callback appends one string, so a test can check both whether an event came and where
     * it sits in the order.
     */
    private class Events implements OnWsListener {
        public void onStarted() { events.add("started"); }
        /**
         * items is not recorded; only the two byte counts go into the string that the regex in the
         * upload test checks.
         */
        public void update(long bytesRead, long contentLength, int items) { events.add("update " + bytesRead + " " + contentLength); }
        public void uploadedFile(File file) { events.add("uploaded " + file.getPath()); }
        public void delete(File file, String result) { events.add("deleted " + file.getPath() + " " + result); }
        public void onStopped() { events.add("stopped"); }
        public void onError(int errorCode) { events.add("error " + errorCode); }
        /**
         * The availability callbacks add nothing, so they never disturb the order or count of
         * events.
         */
        public void onServAvailable() { }
        public void onServUnavailable() { }
    }
}
