/*
 * Routes the web-server service's broadcasts and connectivity changes to one OnWsListener per
 * Context. register builds a receiver around a listener, registers it for the six service actions
 * plus CONNECTIVITY_ACTION, and records it in a static map keyed by the Context. unregister takes
 * it back out. onReceive picks the listener call from the intent's action and unpacks that
 * action's extras.
 */
package com.torbelio.wifi.ws.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands the web-server service's broadcasts and the network's changes to a screen's
 * {@link OnWsListener}, on the main thread. One receiver per registered Context.
 */
public class WSReceiver extends BroadcastReceiver {

    /**
     * Static and shared by every caller; an entry lives from register until unregister is called
     * with the same Context.
     */
    private static final Map<Context, WSReceiver> receivers = new HashMap<>();

    private final OnWsListener listener;

    private WSReceiver(OnWsListener listener) {
        this.listener = listener;
    }

    /**
     * Drops any receiver already held for this Context first, so a second register swaps the
     * listener instead of delivering each broadcast twice.
     */
    public static void register(Context context, OnWsListener listener) {
        unregister(context);
        WSReceiver receiver = new WSReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_SERV_STARTED);
        filter.addAction(Constants.ACTION_SERV_STOPPED);
        filter.addAction(Constants.ACTION_SERV_ERROR);
        filter.addAction(Constants.ACTION_FILE_UPDATE);
        filter.addAction(Constants.ACTION_FILE_UPLOADED);
        filter.addAction(Constants.ACTION_FILE_DELETED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 a runtime receiver can declare itself not exported, which keeps
        // broadcasts from other apps out; the service's broadcasts are addressed to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(context, receiver);
    }

    /**
     * A no-op when this Context holds no receiver, so a second call changes nothing.
     */
    public static void unregister(Context context) {
        WSReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Constants.ACTION_SERV_STARTED.equals(action)) {
            listener.onStarted();
        } else if (Constants.ACTION_SERV_STOPPED.equals(action)) {
            listener.onStopped();
        } else if (Constants.ACTION_SERV_ERROR.equals(action)) {
            listener.onError(intent.getIntExtra(Constants.EXTRA_ERROR_CODE, 0));
        } else if (Constants.ACTION_FILE_UPDATE.equals(action)) {
            // Missing extras fall back to 0 bytes, a length of -1 (unknown, as the listener
            // documents) and item 0.
            listener.update(intent.getLongExtra(Constants.EXTRA_BYTES_READ, 0),
                    intent.getLongExtra(Constants.EXTRA_CONTENT_LENGTH, -1),
                    intent.getIntExtra(Constants.EXTRA_ITEMS, 0));
        } else if (Constants.ACTION_FILE_UPLOADED.equals(action)) {
            listener.uploadedFile(new File(intent.getStringExtra(Constants.EXTRA_PATH)));
        } else if (Constants.ACTION_FILE_DELETED.equals(action)) {
            listener.delete(new File(intent.getStringExtra(Constants.EXTRA_PATH)),
                    intent.getStringExtra(Constants.EXTRA_RESULT));
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The broadcast's own extras are not read; availability is asked anew of the current
            // active network.
            if (CommonUtil.getSingleton().isNetworkAvailable()) {
                listener.onServAvailable();
            } else {
                listener.onServUnavailable();
            }
        }
    }
}
