/*
 * Adds a Validators.notNull check in front of a BluetoothStateHolder it creates itself, forwarding
 * callback registration and start only when the check passes.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import com.solvifen.swiss.sdk.util.Validators;

public class GuardedBluetoothState implements BluetoothController {

    private BluetoothController delegate = new BluetoothStateHolder();

    @Override
    public void setStateCallback(BluetoothStateListener callback) {
        if (Validators.notNull(delegate)) {
            delegate.setStateCallback(callback);
        }
    }

    @Override
    public void start() {
        if (Validators.notNull(delegate)) {
            delegate.start();
        }
    }
}
