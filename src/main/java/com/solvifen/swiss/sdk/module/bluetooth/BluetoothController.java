package com.solvifen.swiss.sdk.module.bluetooth;

/**
 * A top bluetooth module to interact with bluetooth , like connect or disconnect.
 */
public interface BluetoothController {
    void setStateCallback(BluetoothStateListener callback);

    void start();
}
