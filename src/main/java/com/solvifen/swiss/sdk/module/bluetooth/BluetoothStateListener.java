package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

/**
 * Bluetooth headset state; headset is the profile proxy, null until it is bound.
 */
public interface BluetoothStateListener {
    void onStateChanged(boolean connected, BluetoothHeadset headset);
}
