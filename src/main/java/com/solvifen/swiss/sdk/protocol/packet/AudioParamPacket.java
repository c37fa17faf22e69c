/*
 * Builds the six-byte payload for audio parameter commands: leading bytes come from
 * PAYLOAD_TEMPLATE, then bytes 2–5 hold the request's param and value as big-endian 16-bit fields.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol3.CommandPacket;

public class AudioParamPacket extends CommandPacket {

    @Override
    public byte[] buildPayload(Request message) {
        byte[] pkt = new byte[6];
        System.arraycopy(PAYLOAD_TEMPLATE, 0, pkt, 0, PAYLOAD_TEMPLATE.length);

        pkt[2] = (byte) (message.getParam() >> 8 & 0xff);
        pkt[3] = (byte) (message.getParam() & 0xff);
        pkt[4] = (byte) (message.getValue() >> 8 & 0xff);
        pkt[5] = (byte) (message.getValue() & 0xff);
        return pkt;
    }
}
