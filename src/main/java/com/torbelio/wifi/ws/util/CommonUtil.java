package com.torbelio.wifi.ws.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.torbelio.voice.KsongApplication;

/**
 * What the web server needs from the device: a network, mounted storage and the phone's address
 * on the Wi-Fi network.
 */
public class CommonUtil {

    private static final CommonUtil singleton = new CommonUtil();

    public static CommonUtil getSingleton() {
        return singleton;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) KsongApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The phone's IPv4 address on the Wi-Fi network, or null when it has none.
     */
    public String getLocalIpAddress() {
        WifiManager wm = (WifiManager) KsongApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
