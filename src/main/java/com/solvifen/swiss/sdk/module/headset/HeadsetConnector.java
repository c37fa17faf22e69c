/*
 * Contract for opening, closing, polling and writing a headset data link, with a listener that is
 * told of link state changes.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothHeadset;

public interface HeadsetConnector {
    void connect(BluetoothHeadset headset, long startTime);

    void disconnect();

    boolean isConnected();

    byte[] readPacket();

    void writePacket(byte[] packet);

    void setStateListener(ConnectionStateListener callback);
}
