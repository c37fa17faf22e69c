/*
 * Sends form posts, GETs, multipart uploads and downloads on one shared OkHttpClient, each URL
 * first rewritten by serverUrl. requestObject and requestObjectOrData build the request through
 * buildRequest and run it through enqueue, which reads the body as JSON and parses it with
 * JsonUtil; uploadFile uses enqueue as well. Answers arrive on OkHttp's worker threads, and each
 * outcome is posted through ApiUtil's handler by one of the two deliver methods. Both deliver
 * methods run onAfter last, whichever outcome came before.
 */
package com.torbelio.voice.mobile.base.task;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.alaya.audio.playback.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's requests to its server. The callbacks run on the main thread, with the calling
 * activity as requester: onPreHandleData, then onSuccess, onNoData or onError, then onAfter.
 */
public class NetUtil {

    /**
     * The one setting of the servers' address: the system property "app.server" (for example
     * "http://127.0.0.1:8080") points every server URL at that host, as runs on this machine do.
     * Unset, each URL keeps the address the code gives it.
     */
    public static final String SERVER_PROPERTY = "app.server";

    /**
     * One client serves every request here, so they share its connection pool and thread pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Only scheme, host and port are replaced, and the path and query stay; a property with scheme
     * http and port 8080 turns an https URL of port 443 into http on 8080, keeping /api/a?b=1.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl to = HttpUrl.parse(server);
        // HttpUrl.port() gives the scheme's default when the property names no port, so such a
        // property sets 80 for http or 443 for https.
        return HttpUrl.parse(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    /**
     * Posts params as a form (a GET without params) and parses the answer as cls.
     */
    public static <T> void requestObject(Activity activity, String url, Map<String, Object> params, Class<T> cls, ObjCallback<T> callback) {
        enqueue(activity, buildRequest(url, params), cls, false, callback);
    }

    /**
     * As requestObject, for an answer that is the object itself or wraps it in "data".
     */
    public static <T> void requestObjectOrData(Activity activity, String url, Map<String, Object> params, Class<T> cls, ObjCallback<T> callback) {
        enqueue(activity, buildRequest(url, params), cls, true, callback);
    }

    /**
     * Posts the file as the multipart part "file"; the answer is parsed as cls.
     */
    public static <T> void uploadFile(Activity activity, String url, File file, Class<T> cls, ObjCallback<T> callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // The file's bytes are read by OkHttp as the request body is written, when the call runs,
        // not while building it here.
        enqueue(activity, new Request.Builder().url(serverUrl(url)).post(body).build(), cls, false, callback);
    }

    /**
     * Saves what url serves as fileName in StoragePaths.CACHE_DIR.
     */
    public static void downloadFile(final Activity activity, String url, final String fileName, final ResultCallback callback) {
        client.newCall(new Request.Builder().url(serverUrl(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, such as no connection, reports code -1 together with the
                // exception text.
                deliver(activity, callback, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer reports its status code and reason phrase as the error, and
                    // nothing is written to storage.
                    if (!response.isSuccessful()) {
                        deliver(activity, callback, response.code(), response.message());
                        return;
                    }
                    File dir = new File(StoragePaths.CACHE_DIR);
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the output stream throws and the IOException branch reports -1.
                    dir.mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        // Copies in chunks of up to 8192 bytes until read signals the end of the
                        // stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // A null error sends this to onSuccess with the HTTP status code.
                    deliver(activity, callback, response.code(), null);
                } catch (IOException e) {
                    deliver(activity, callback, -1, e.toString());
                } finally {
                    // Closing in finally frees the connection on every path, the early return
                    // included.
                    response.close();
                }
            }
        });
    }

    private static Request buildRequest(String url, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder().url(serverUrl(url));
        // A null map gives a GET; an empty map still posts, with an empty form body.
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Each value goes through String.valueOf, so an Integer 3 is sent as "3" and a
                // null value as the text "null".
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    private static <T> void enqueue(final Activity activity, Request request, final Class<T> cls, final boolean orData, final ObjCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(activity, callback, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so an error can carry it, for
                    // example "500 " followed by the server's text.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(activity, callback, null, response.code() + " " + body);
                        return;
                    }
                    JsonElement json = JsonParser.parseString(body);
                    // Only a top-level object holding "data" is unwrapped: {"data":{"file":"u"}}
                    // is parsed as {"file":"u"}, while an array or an object without "data" is
                    // parsed whole.
                    if (orData && json.isJsonObject() && json.getAsJsonObject().has("data")) {
                        json = json.getAsJsonObject().get("data");
                    }
                    deliver(activity, callback, JsonUtil.parseObject(json.toString(), cls), null);
                } catch (Exception e) {
                    // Any exception here, whether reading the body, malformed JSON or a failed
                    // conversion, is reported through onError with its text.
                    deliver(activity, callback, null, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliver(final Activity activity, final ObjCallback<T> callback, final T result, final String error) {
        ApiUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // An error always wins; in that case the result is null and neither
                // onPreHandleData nor onSuccess is called.
                if (error != null) {
                    callback.onError(activity, error);
                } else {
                    // onPreHandleData can change or drop the parsed result; a null from it, like a
                    // null parse, leads to onNoData.
                    T data = callback.onPreHandleData(result);
                    if (data == null) {
                        callback.onNoData(activity);
                    } else {
                        callback.onSuccess(activity, data);
                    }
                }
                callback.onAfter(activity);
            }
        });
    }

    private static void deliver(final Activity activity, final ResultCallback callback, final int code, final String error) {
        ApiUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null error means success, so onSuccess gets the status code; otherwise onError
                // gets the code, -1 for exceptions.
                if (error != null) {
                    callback.onError(activity, code, error);
                } else {
                    callback.onSuccess(activity, code);
                }
                callback.onAfter(activity);
            }
        });
    }
}
