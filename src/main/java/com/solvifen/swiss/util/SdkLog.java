package com.solvifen.swiss.util;

import android.util.Log;

import com.solvifen.swiss.sdk.SdkState;

/**
 * sdk log
 */
public class SdkLog {
    private static final String tag = "SWLog";//log tag

    /**
     * error log
     *
     * @param msg msg
     */
    public static void e(String msg) {
        e(tag, msg);
    }

    /**
     * error log
     *
     * @param tag  tag
     * @param msg msg
     */
    public static void e(String tag, String msg) {
        // Messages are dropped unless SdkState reports the SDK as authenticated.
        if (SdkState.isAuthenticated()) {
            Log.e(tag, msg);
        }
    }

    /**
     * info log
     *
     * @param msg msg
     */
    public static void i(String msg) {
        i(tag, msg);
    }

    /**
     * info log
     *
     * @param tag  tag
     * @param msg msg
     */
    public static void i(String tag, String msg) {
        // Messages are dropped unless SdkState reports the SDK as authenticated.
        if (SdkState.isAuthenticated()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
