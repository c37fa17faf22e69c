/*
 * Watches the Bluetooth adapter, A2DP connection changes and a custom broadcast from other apps,
 * and reduces them to one connected/disconnected callback that carries the headset profile proxy.
 * start registers the broadcast receiver, then requests the headset proxy; when the proxy arrives
 * it is stored and a connected state is reported. A state counts as connected only when it is true
 * and a proxy is held. A connection announced by another app with a different key suppresses A2DP
 * connect events until a connected state is next delivered.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvifen.swiss.error.SwissException;
import com.solvifen.swiss.sdk.SdkState;
import com.solvifen.swiss.sdk.util.SwissIntents;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.util.SdkLog;

/***
 * A top bluetooth class to interact with bluetooth.
 */
public class BluetoothStateMonitor {
    private final String TAG = BluetoothStateMonitor.class.getSimpleName();

    private BluetoothHeadset headset;
    private BluetoothAdapter bluetoothAdapter;
    private ProfileListener profileListener;
    private StateReceiver stateReceiver;
    private BluetoothStateListener stateListener;

    /**
     * While true, A2DP connected events are ignored; notifyState clears it once it delivers a
     * connected state to a listener.
     */
    private boolean disconnectedByOtherApp = false;

    protected final class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String identifier = "";

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // Only the adapter turning off is reported; other adapter states are ignored.
                    if (BluetoothAdapter.STATE_OFF == intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        identifier = "STATE OFF";
                        SdkLog.info(TAG, identifier);
                        notifyState(false);
                    }
                    break;
                }
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                            BluetoothHeadset.STATE_DISCONNECTED);
                    // Only the connected and disconnected values are acted on; any other
                    // connection state is ignored.
                    if (BluetoothHeadset.STATE_CONNECTED == state) {
                        identifier = "STATE CONNECTED";
                        SdkLog.info(TAG, identifier);

                        if (disconnectedByOtherApp) {
                            SdkLog.info(TAG, "disconnectFormOhter not connect");
                            return;
                        }

                        notifyState(true);
                    } else if (BluetoothHeadset.STATE_DISCONNECTED == state) {
                        identifier = "STATE DISCONNECTED";
                        SdkLog.info(TAG, identifier);
                        notifyState(false);
                    }
                    break;
                }
                case "action_swiss_other_app_connect": {

                    String AppTag = SwissIntents.getIntentKey(intent);
                    // An announcement that carries this app's own serial number is ignored, so
                    // only other apps' connections force a disconnect.
                    if (SdkState.getSerialNumber().equals(AppTag)) {
                        return;
                    }
                    SdkLog.info(TAG, "swiss disconncet AppTag ：" + AppTag);

                    disconnectedByOtherApp = true;
                    notifyState(false);
                    break;
                }
            }
        }

    }

    private void notifyState(boolean state) {
        // A true state with no proxy yet becomes false, so a connect event that arrives before
        // onServiceConnected is reported as a disconnect.
        boolean connected = state && (null != headset);

        Logger.info("BlueToothState", "connected ====== " + connected);
        Logger.info("BlueToothState", "null != onBlueStateChangeListeren ====== "
                + (null != stateListener));
        // With no listener the state is dropped, and the suppression flag stays as it is.
        if (null != stateListener) {
            stateListener.onStateChanged(connected, headset);
            if (connected) {
                disconnectedByOtherApp = false;
            }
        }
    }

    private class ProfileListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy == null) {
                return;
            }

            // Storing the headset proxy also reports connected, even if no A2DP connect event has
            // arrived.
            if (profile == BluetoothHeadset.HEADSET) {
                SdkLog.info(TAG, "onServiceConnected");
                headset = (BluetoothHeadset) proxy;
                notifyState(true);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // The custom action lets other apps' announcements reach StateReceiver.
        filter.addAction("action_swiss_other_app_connect");

        stateReceiver = new StateReceiver();
        SdkState.getContext().registerReceiver(stateReceiver, filter);
    }

    private void initProfileProxy() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter this throws SwissException 10002, after start has already registered
        // the receiver.
        if (bluetoothAdapter == null) {
            throw new SwissException(10002,
                    "Device does not support Bluetooth");
        }

        profileListener = new ProfileListener();
        // The proxy is not returned here; it is delivered later through
        // ProfileListener.onServiceConnected.
        bluetoothAdapter.getProfileProxy(SdkState.getContext(), profileListener,
                BluetoothHeadset.HEADSET);
    }

    public void setStateListener(BluetoothStateListener callback) {
        stateListener = callback;

    }

    /**
     * Registers the receiver before requesting the proxy, and each call registers another
     * receiver.
     */
    public void start() {
        registerStateReceiver();
        initProfileProxy();
    }
}
