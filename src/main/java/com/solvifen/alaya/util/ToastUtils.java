/*
 * Posts every toast to the main looper, so callers on any thread may use it; the int overload
 * resolves the string resource first.
 */
package com.solvifen.alaya.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torbelio.record.RecordManager;

/**
 * Short toasts with the record module's application context, from any thread.
 */
public class ToastUtils {

    public static void show(int resId) {
        show(RecordManager.getContext().getString(resId));
    }

    public static void show(final CharSequence text) {
        final Context context = RecordManager.getContext();
        // A new main-thread Handler is made for each call; the toast appears when the main thread
        // runs the post.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
