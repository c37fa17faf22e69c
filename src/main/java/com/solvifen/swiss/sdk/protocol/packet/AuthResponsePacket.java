/*
 * Encodes the serial-number authentication response: encode stores the request's data in a field,
 * then the inherited encode calls buildPayload, which copies AUTH_TEMPLATE and writes that data
 * from offset 4.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol3.CommandPacket;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;

public class AuthResponsePacket extends CommandPacket {

    private byte[] authData = null;

    @Override
    public byte[] encode(Request message) {
        authData = message.getData();
        return super.encode(message);
    }

    @Override
    public byte[] buildPayload(Request message) {
        byte[] pkt = new byte[AUTH_TEMPLATE.length];
        // Any other command gets an all-zero array of the template's length.
        if (MessageType.SN_AUTH_RESPONSE.getCode() == message.getCommand()) {
            System.arraycopy(AUTH_TEMPLATE, 0, pkt, 0, AUTH_TEMPLATE.length);
            System.arraycopy(authData, 0, pkt, 4, authData.length);
        }
        return pkt;
    }
}
