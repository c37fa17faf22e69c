/*
 * Sends a serial number and machine code as POST parameters through the shared HttpClient and
 * reports the outcome to an OnResultListener as a true or false result.
 */
package com.solvifen.swiss.sdk;

import com.solvifen.swiss.listener.OnResultListener;
import com.solvifen.swiss.sdk.core.net.HttpClient;
import com.solvifen.swiss.sdk.core.net.PostRequest2;

import java.util.HashMap;
import java.util.Map;

public class SerialAuthenticator {

    public static void checkSerialNumber(String serialNumber, String machineCode,
                                         OnResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", serialNumber);
        params.put("machineCode", machineCode);
        // Setting the swiss.auth.url system property replaces the endpoint; without it, the
        // default URL is used.
        String url = System.getProperty("swiss.auth.url", "https://sdk.vendor.example/v1/auth/checkSerialNumber");
        // The anonymous callback forwards the serial number and message unchanged, adding true for
        // onSuccess and false for onFailure.
        HttpClient.getInstance().execute(new PostRequest2(url, params, new SdkState.AuthCallback() {
            @Override
            public void onSuccess(String serialNumber, String message) {
                listener.onResult(true, serialNumber, message);
            }

            @Override
            public void onFailure(String serialNumber, String message) {
                listener.onResult(false, serialNumber, message);
            }
        }, true));
    }
}
