package com.torbelio.voice.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.stub.StartApp;
import com.torbelio.wifi.ws.service.WebService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A computer's browser on the phone's Wi-Fi network, the phone being this machine (127.0.0.1). */
class Browser {
    /**
     * The server's address: the loopback address and port 8088.
     */
    static final String URL = "http://127.0.0.1:8088/";

    /**
     * Redirects are not followed, so that upload and delete can check the server's 303 itself.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();

    /**
     * The phone as installed, its storage mounted, on Wi-Fi at 127.0.0.1; Android creates the
     * service the app binds, and its player finds every file 3 minutes long.
     */
    static void connectPhone(Application app) throws Exception {
        StartApp.install(app);
        // Each file the player opens reports 180,000 ms, 3 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Intent ws = new Intent("org.join.service.WS").setPackage(app.getPackageName());
        WebService service = Robolectric.buildService(WebService.class, ws).create().get();
        // Binding to the ws intent returns the binder of this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ws, new ComponentName(app, WebService.class), service.onBind(ws));
    }

    static Response open() throws IOException {
        return client.newCall(new Request.Builder().url(URL).build()).execute();
    }

    /** Uploads a file of that name with the page's form of that folder. */
    static void upload(String folder, String name) throws IOException {
        // The form field "file" carries 3,000 zero bytes under the given name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), new byte[3000]))
                .build();
        assertEquals(303, client.newCall(new Request.Builder().url(URL + folder).post(body).build()).execute().code());
    }

    /** Presses the page's delete button of that file. */
    static void delete(String folder, String name) throws IOException {
        // Delete is a POST with an empty body to the file's path with the query "?delete".
        assertEquals(303, client.newCall(new Request.Builder().url(URL + folder + "/" + name + "?delete")
                .post(RequestBody.create(null, new byte[0])).build()).execute().code());
    }

    /** Waits until the screen's list, reloaded in the background, names those files. */
    static void waitFor(ListView list, String names) throws InterruptedException {
        String shown = null;
        // Up to 500 real sleeps of 10 ms, idling the main looper each time so that the background
        // reload can post its results.
        for (int i = 0; i < 500 && !names.equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder sb = new StringBuilder("[");
            // Builds the names as "[a, b]"; a list with no adapter gives "[]", so the expected
            // string must match that form exactly.
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                sb.append(j > 0 ? ", " : "").append(((LocalAudioBean) list.getAdapter().getItem(j)).getName());
            }
            shown = sb.append(']').toString();
        }
        assertEquals(names, shown);
    }
}
