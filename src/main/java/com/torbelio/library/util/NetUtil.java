package com.torbelio.library.util;

import android.content.Context;

import com.torbelio.wifi.ws.util.CommonUtil;

/**
 * Network state for the library screens, read through the Wi-Fi module's CommonUtil.
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.getSingleton().isNetworkAvailable();
    }

    /**
     * The phone's address on the Wi-Fi network, or null when it has none. Only IPv4 is known.
     */
    public static String getIpAddress(boolean useIPv4) {
        return CommonUtil.getSingleton().getLocalIpAddress();
    }
}
