package com.github.hiteshsondhi88.libffmpeg;

import android.util.Log;

/**
 * Every method logs nothing until b(true) is called, since DEBUG starts false.
 */
class n {
    private static boolean DEBUG = false;
    /**
     * The default tag is FFmpeg's simple class name. m(String) replaces it for all later calls.
     */
    private static String TAG = FFmpeg.class.getSimpleName();

    static void b(boolean enable) {
        DEBUG = enable;
    }

    static void m(String tag) {
        TAG = tag;
    }

    static void e(Object message) {
        if (DEBUG) {
            Log.d(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void f(Object message) {
        if (DEBUG) {
            Log.e(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void g(Object message) {
        if (DEBUG) {
            Log.w(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void h(Object message) {
        if (DEBUG) {
            Log.i(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void i(Object message) {
        if (DEBUG) {
            Log.v(TAG, message != null ? message.toString() : null + "");
        }
    }

    static void a(Object message, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, message != null ? message.toString() : null + "", tr);
        }
    }

    /**
     * Logs only the throwable, with an empty message.
     */
    static void e(Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, "", tr);
        }
    }
}
