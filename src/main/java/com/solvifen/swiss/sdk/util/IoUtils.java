package com.solvifen.swiss.sdk.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Quiet stream helpers: null arguments are ignored and IOExceptions only logged.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes and flushes the whole array at once, so frames from different threads never mix.
     */
    public static void write(OutputStream out, byte[] data) {
        if (out == null || data == null) return;
        try {
            synchronized (out) {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
