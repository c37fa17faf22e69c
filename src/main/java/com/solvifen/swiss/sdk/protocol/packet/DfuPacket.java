/*
 * Builds firmware-update payloads: commands 0 and 2 get an eight-byte header carrying the transfer
 * size, command 1 passes through the data chunk stored by encode, and any other command yields
 * null, which makes the inherited encode return null.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.device2.FileTransfer;
import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol3.CommandPacket;
import com.solvifen.swiss.sdk.protocol.Protocol.OtaType;

public class DfuPacket extends CommandPacket {

    private byte[] otaData = null;

    private byte[] buildOtaPayload(Request request) {
        byte[] pkt = new byte[8];
        System.arraycopy(PAYLOAD_TEMPLATE, 0, pkt, 0, PAYLOAD_TEMPLATE.length);

        // pkt[2] keeps its template value unless FileTransfer.mode is 1.
        if (FileTransfer.mode == 1)
            pkt[2] = (byte) OtaType.BLUETOOTH_OTA.getCode();

        pkt[3] = 0;
        // The size goes out big-endian; for example 70000 (0x00011170) becomes 00 01 11 70.
        int size = request.getValue();
        pkt[4] = (byte) (size >> 24 & 0xff);
        pkt[5] = (byte) (size >> 16 & 0xff);
        pkt[6] = (byte) (size >> 8 & 0xff);
        pkt[7] = (byte) (size & 0xff);
        return pkt;
    }

    @Override
    public byte[] encode(Request message) {
        otaData = message.getData();
        return super.encode(message);
    }

    @Override
    public byte[] buildPayload(Request message) {
        if (message.getCommand() == 0 || 2 == message.getCommand()) {
            return buildOtaPayload(message);
        } else if (1 == message.getCommand()) {
            return otaData;
        }
        return null;
    }
}
