/*
 * Firmware metadata is fetched with a GET, parsed from JSON into FirmwareInfo and kept in the
 * static currentFirmware. downloadFirmware reads that stored file path, so it does nothing until a
 * fetch has succeeded. Metadata results go to a BaseCallback and the file download goes to a
 * caller-supplied OkGo FileCallback. computeMd5 turns a local file into a lowercase hex MD5
 * string.
 */
package com.torbelio.voice.mobile.base.task;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.torbelio.voice.mobile.bean.FirmwareInfo;
import com.solvifen.swiss.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Fetches the firmware information and downloads the firmware file.
 */
public class FirmwareApi {
    public final static String TAG = "d";
    /**
     * Shared static state: null until a non-empty response is parsed, replaced on each later
     * success, and read by downloadFirmware.
     */
    public static FirmwareInfo currentFirmware;


    public static void fetchFirmwareInfo(final BaseCallback callback) {
        String url = NetUtil.serverUrl("https://sdk.firmware-host.example/v1/firmware/getByType");
        Map<String, Integer> params = new HashMap<>();
        params.put("type", 0);
        // The URL doubles as the request tag, so the request can be cancelled through OkGo by that
        // URL.
        GetRequest request = buildGetRequest(url, url, params);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                Log.i(TAG, "responseStr = " + responseStr);
                // An empty body calls neither onSuccess nor onError; the caller only gets onAfter.
                if (!TextUtils.isEmpty(responseStr)) {
                    currentFirmware = JsonUtil.parseObject(responseStr, FirmwareInfo.class);
                    Log.e(TAG, "onSuccess: "+currentFirmware.toString() );
                    callback.onSuccess(null, 0);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.i("postObj", "onError");
                // Failures report code -1 and the exception text, with the OkHttp Response as
                // requester.
                callback.onError(response, -1, e.toString());
            }

            @Override
            public void onAfter(String responseStr, Exception e) {
                // Runs after either outcome and passes the raw body string as the requester.
                callback.onAfter(responseStr);
            }
        });

    }


    public static void downloadFirmware(FileCallback fileCallback) {
        if (currentFirmware != null) {
            String url = NetUtil.serverUrl(currentFirmware.getFile());
            GetRequest request = OkGo.get(url);
            // Tagged with the file path so the download can be cancelled by it.
            request.tag(currentFirmware.getFile());
            request.execute(fileCallback);
        }
    }

    private static GetRequest buildGetRequest(Object tag, String url, Map<String, Integer> params) {
        GetRequest request = OkGo.get(url);
        request.tag(tag);
        Logger.i(TAG, "url = " + url);
        // A null or empty map adds no parameters; each value is sent through toString, so type 0
        // goes out as "0".
        if (params != null && !params.isEmpty()) {
            Iterator<Map.Entry<String, Integer>> entryIterator = params.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Integer> entry = entryIterator.next();
                request.params(entry.getKey(), entry.getValue().toString());
                Logger.i(TAG, "entry.getKey() = " + entry.getKey() + "------entry.getValue() = " + entry.getValue());
            }
        }

        return request;
    }


    public static String computeMd5(File file) {
        // Missing paths and directories return null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        MappedByteBuffer byteBuffer = null;
        try {
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                    'd', 'e', 'f'};
            in = new FileInputStream(file);
            // The whole file is memory-mapped read-only and digested in one update.
            byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer);
            byte[] bytes = digest.digest();
            int j = bytes.length;
            StringBuffer strBuffer = new StringBuffer(2 * j);

            for (int i = 0; i < j; i++) {
                byte hexByte = bytes[i];
                // Each byte is split into its high and low nibble, and masking before the shift
                // keeps negative bytes in range. For example, 0xF1 gives 'f' then '1', and the 16
                // MD5 bytes give 32 characters.
                char c1 = hexDigits[(hexByte & 0xf0) >> 4];
                char c2 = hexDigits[(hexByte & 0xf)];
                strBuffer.append(c1);
                strBuffer.append(c2);
            }

            return strBuffer.toString();

        } catch (Exception e) {
            // Any I/O or digest failure prints the trace and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
