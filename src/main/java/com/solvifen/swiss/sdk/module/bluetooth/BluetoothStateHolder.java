/*
 * Passes the state callback and the start call straight to a BluetoothStateMonitor created with
 * the holder, doing nothing if that monitor is null.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

public class BluetoothStateHolder implements BluetoothController {

    private BluetoothStateMonitor bluetoothMonitor = new BluetoothStateMonitor();

    @Override
    public void setStateCallback(BluetoothStateListener callback) {
        if (null == bluetoothMonitor) {
            return;
        }
        bluetoothMonitor.setStateListener(callback);
    }

    @Override
    public void start() {
        if (null == bluetoothMonitor) {
            return;
        }
        bluetoothMonitor.start();
    }
}
