/*
 * Opens an RFCOMM link to the device behind a Bluetooth headset proxy and reads framed packets
 * from it. connect remembers the headset, and after the given delay asks RfcommSocketClient for
 * the connected device. It then calls SwissIntents.sendOtherAppConnect and opens the socket. Link
 * state changes reach the listener through the client, while a missing client or device is
 * reported here as false. writePacket passes bytes straight to the client.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.core.net.HttpClient;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.util.SwissIntents;

public class DefaultHeadsetConnector implements HeadsetConnector {
    private RfcommSocketClient rfcommClient;
    private BluetoothHeadset headset;

    private ConnectionStateListener stateListener;

    public DefaultHeadsetConnector() {
        rfcommClient = new RfcommSocketClient();
    }

    @Override
    public void connect(BluetoothHeadset headset, long startTime) {
        // A null headset keeps the one stored by an earlier call, so SwissModuleImpl.connect,
        // which passes null, reuses the headset given by the Bluetooth callback.
        if (headset != null) {
            DefaultHeadsetConnector.this.headset = headset;
        }

        if (rfcommClient == null) {
            if (null != stateListener) {
                stateListener.onConnectionChanged(false);
            }
            return;
        }

        // The device lookup and socket connect run in a Runnable posted through HttpClient with
        // startTime as its delay. connectToDevice blocks inside that Runnable until the socket
        // connects or fails.
        HttpClient.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice discoverDevice = rfcommClient.getConnectedDevice(
                        DefaultHeadsetConnector.this.headset);
                if (discoverDevice != null) {
                    SwissIntents.sendOtherAppConnect();
                    rfcommClient.connectToDevice(discoverDevice);
                } else {
                    if (null != stateListener) {
                        stateListener.onConnectionChanged(false);
                    }
                }
            }
        }, startTime);
    }

    @Override
    public void setStateListener(ConnectionStateListener callback) {
        stateListener = callback;

        if (rfcommClient != null) {
            rfcommClient.setStateListener(callback);
        }
    }

    @Override
    public void disconnect() {
        if (rfcommClient != null) {
            rfcommClient.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return rfcommClient != null ? rfcommClient.isConnected() : false;
    }

    @Override
    public byte[] readPacket() {
        if (rfcommClient == null) {
            return null;
        }

        // Bytes 0 and 1 must be 255 and 90. ByteUtils.readInt from byte 2 gives the total frame
        // size, header included, and a frame of at least 13 bytes must hold 83 at indexes 11 and
        // 12. Example: a header giving size 20 copies the 4 header bytes and reads 16 more at
        // offset 4, then returns all 20 bytes if the checks pass.
        byte[] header = new byte[4];
        // At offset 0 the client reads only when bytes are already available, so an idle link
        // returns null without blocking.
        if (rfcommClient.readAvailable(header, 0) == 4) {
            if ((header[0] & 0xFF) == 255 && (header[1] & 0xFF) == 90) {
                int size = ByteUtils.readInt(header, 2, 3);

                if (size >= 4) {
                    byte[] packet = new byte[size];

                    System.arraycopy(header, 0, packet, 0, header.length);

                    if (rfcommClient.readAvailable(packet, 4) > 0 && size >= 13) {
                        if ((packet[11] & 0xFF) == 83 && (packet[12] & 0xFF) == 83) {
                            return packet;
                        }
                    }
                }
            }
        }


        // Every failed check returns null, and bytes already read for a rejected frame stay
        // consumed from the stream.
        return null;
    }

    @Override
    public void writePacket(byte[] packet) {
        if (rfcommClient != null) {
            rfcommClient.writePacket(packet);
        }
    }
}
