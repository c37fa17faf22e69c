/*
 * Sends one form POST when run, which HttpClient does on its worker thread, and reports the
 * outcome through the callback on that same thread, tagged with the params' serialNumber.
 */
package com.solvifen.swiss.sdk.core.net;

import com.solvifen.swiss.sdk.SdkState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the params as a form to url. A 2xx answer reaches onSuccess with the response body; any
 * other answer, or a failed connection, reaches onFailure.
 */
public class PostRequest2 implements Runnable {
    private String url;
    private Map<String, String> params;
    private SdkState.AuthCallback callback;
    private boolean encode;

    /**
     * With encode true the values are URL-encoded, otherwise they are sent as given.
     */
    public PostRequest2(String url, Map<String, String> params, SdkState.AuthCallback callback, boolean encode) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.encode = encode;
    }

    @Override
    public void run() {
        // Read before anything can fail, so onFailure carries it too; null when the params lack
        // the key.
        String serialNumber = params.get("serialNumber");
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Joined as key=value pairs with & in the map's iteration order; keys are never
            // encoded and a null value is sent as the text null.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                String value = String.valueOf(param.getValue());
                body.append(param.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // A timeout surfaces as an IOException and so reaches onFailure with its text.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Codes under 400 read the normal stream, others the error stream, which read turns
            // into an empty string when absent.
            String message = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 200 && code < 300) {
                callback.onSuccess(serialNumber, message);
            } else {
                // Status and body joined, e.g. a 404 with body x gives "404 x"; a 3xx also lands
                // here.
                callback.onFailure(serialNumber, code + " " + message);
            }
        } catch (IOException e) {
            callback.onFailure(serialNumber, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Stops at end of stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
