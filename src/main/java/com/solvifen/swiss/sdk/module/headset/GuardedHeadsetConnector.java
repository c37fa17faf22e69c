/*
 * Wraps a DefaultHeadsetConnector built in its constructor and forwards each HeadsetConnector call
 * to it after a Validators.notNull check. When the check fails, the void calls do nothing,
 * isConnected reports false and readPacket returns null. Callers therefore get the same values as
 * when no link is open.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.util.Validators;

public class GuardedHeadsetConnector implements HeadsetConnector {
    private HeadsetConnector delegate;

    public GuardedHeadsetConnector() {
        this.delegate = new DefaultHeadsetConnector();
    }

    @Override
    public void connect(BluetoothHeadset headset, long startTime) {
        if (Validators.notNull(delegate)) {
            delegate.connect(headset, startTime);
        }
    }

    @Override
    public void setStateListener(ConnectionStateListener callback) {
        if (Validators.notNull(delegate)) {
            delegate.setStateListener(callback);
        }
    }

    @Override
    public void disconnect() {
        if (Validators.notNull(delegate)) {
            delegate.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        if (Validators.notNull(delegate)) {
            return delegate.isConnected();
        }

        return false;
    }

    @Override
    public byte[] readPacket() {
        if (Validators.notNull(delegate)) {
            return delegate.readPacket();
        }

        return null;
    }

    @Override
    public void writePacket(byte[] packet) {
        if (Validators.notNull(delegate)) {
            delegate.writePacket(packet);
        }
    }
}
