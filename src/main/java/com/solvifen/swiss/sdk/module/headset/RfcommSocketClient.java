/*
 * Owns one Bluetooth RFCOMM socket to a headset device. It finds the device to use, opens the
 * socket with SdkConstants.sppUuid, fills caller buffers from the input stream and writes raw
 * bytes. connectToDevice blocks until the socket connects or fails, then reports the outcome
 * through setConnected; disconnect reports false and closes the socket and its streams. The
 * connected flag set there also bounds the read loop in readAvailable, while isConnected asks the
 * socket itself.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;

import com.solvifen.swiss.sdk.device.SdkConstants;
import com.solvifen.swiss.sdk.util.IoUtils;
import com.solvifen.swiss.util.SdkLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * A common socket client for read/write message to device.
 */
public class RfcommSocketClient {
    private final String TAG = RfcommSocketClient.class.getSimpleName();

    /**
     * Null until connectToDevice succeeds, and null again after disconnect.
     */
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    private ConnectionStateListener stateListener = null;

    /**
     * Stops connectToDevice from starting a second attempt while one is in progress. setConnected
     * clears it on every outcome of an attempt.
     */
    private boolean connecting = false;

    private BluetoothSocket socket = null;

    /**
     * Mirrors the last state reported to the listener; the loop in readAvailable stops when it
     * turns false.
     */
    private boolean connected = false;

    /**
     * Every call notifies the listener, even when the state has not changed.
     */
    private void setConnected(boolean status) {
        connected = status;
        connecting = false;

        if (null != stateListener) {
            stateListener.onConnectionChanged(connected);
        }

    }

    /**
     * Finds a connected bonded device through the adapter's and device's hidden connection
     * state methods.
     *
     * @return BluetoothDevice
     */
    private BluetoothDevice findConnectedDevice() {
        try {
            // Both checks use reflection, so any failure, including a missing method, ends in
            // null. The result is the first bonded device, in the set's iteration order, that
            // reports connected; null comes back when the adapter itself is not connected.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
            method.setAccessible(true);
            boolean isConnected = (int) method.invoke(BluetoothAdapter.getDefaultAdapter(),
                    (Object[]) null) == BluetoothAdapter.STATE_CONNECTED;

            if (isConnected) {
                Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter()
                        .getBondedDevices();
                Method method2;
                boolean isOneConnected = false;
                for (BluetoothDevice device : devices) {
                    method2 = BluetoothDevice.class.getDeclaredMethod("isConnected",
                            (Class[]) null);
                    method.setAccessible(true);
                    isOneConnected = (boolean) method2.invoke(device, (Object[]) null);
                    if (isOneConnected) {
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final BluetoothDevice getConnectedDevice(BluetoothHeadset headset) {
        if (headset == null) {
            return null;
        }

        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if (null == devices || devices.isEmpty()) {
            // The headset profile lists no device: fall back to the bonded devices.
            SdkLog.info(TAG, "getConnectDevice");
            return findConnectedDevice();
        }

        // Only the first device listed by the profile is used.
        for (BluetoothDevice device : devices) {
            return device;
        }

        return null;
    }


    protected final void connectToDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        // An already connected socket, or an attempt in progress, makes this call a no-op with no
        // listener notification.
        if (socket != null && socket.isConnected()) {
            return;
        }

        if (connecting) {
            return;
        }

        connecting = true;

        try {
            // If socket creation fails, the socket is closed and the listener hears false.
            socket = device.createRfcommSocketToServiceRecord(SdkConstants.sppUuid);
            SdkLog.info(TAG, "create socket");
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.close(socket);
            socket = null;
            setConnected(false);
            return;
        }

        try {
            // connect blocks the calling thread until the link opens or throws.
            socket.connect();
            SdkLog.info(TAG, "socket connect");
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.close(socket);
            socket = null;
            setConnected(false);
            return;
        }

        // A stream failure goes through disconnect, which also reports false.
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
            return;
        }

        setConnected(true);
    }

    protected void setStateListener(ConnectionStateListener callback) {
        stateListener = callback;
    }

    protected final int readAvailable(byte[] buffer, int offset) {
        try {
            // A read that goes on with a frame (offset > 0) waits for the rest of it.
            if ((inputStream != null) && (offset > 0 || inputStream.available() > 0)) {
                // Returns the number of bytes added (buffer length minus the starting offset), but
                // only once the buffer is full; it returns 0 when offset is already at the end. It
                // returns -1 on end of stream, on an IOException, when no data is available at
                // offset 0, or when the link drops before the buffer fills. Example: a 20-byte
                // buffer at offset 4 returns 16 once bytes 4 to 19 are read.
                int size = buffer.length;
                int result = size - offset;

                if (offset >= size) {
                    return 0;
                }

                do {
                    int read = inputStream.read(buffer, offset, size - offset);
                    if (read < 0) {
                        return -1;
                    }
                    if (read > 0) {
                        offset += read;
                    }
                } while (connected && offset < size);

                return offset == size ? result : -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    protected void disconnect() {
        // The listener hears false before the streams close, and clearing connected ends the loop
        // in readAvailable after its current read.
        setConnected(false);

        IoUtils.close(socket);
        IoUtils.close(inputStream);
        IoUtils.close(outputStream);

        socket = null;
        inputStream = null;
        outputStream = null;
    }

    protected boolean isConnected() {
        // Reports the socket's own state, not the connected flag.
        return (socket != null && socket.isConnected());
    }

    protected void writePacket(byte[] data) {
        IoUtils.write(outputStream, data);
    }
}
