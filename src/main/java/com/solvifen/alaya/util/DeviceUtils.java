package com.solvifen.alaya.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/**
 * Whether the phone has a Bluetooth audio device (the microphone) connected at system level.
 */
public class DeviceUtils {

    public static boolean isDeviceConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled()
                    && (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED);
        } catch (SecurityException e) {
            // no Bluetooth permission
            return false;
        }
    }
}
