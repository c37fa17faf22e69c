/*
 * Builds a nine-byte heartbeat frame with no body from HEADER_TEMPLATE. It stamps the sequence
 * number and session id shared with CommandPacket through PacketFactory. It ends with a checksum
 * byte from ByteUtils.computePrefixChecksum.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol3.Packet;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;
import com.solvifen.swiss.sdk.util.ByteUtils;

public class HeartbeatPacket implements Packet {

    @Override
    public byte[] encode(Request message) {
        byte[] pkt = new byte[9];
        System.arraycopy(HEADER_TEMPLATE, 0, pkt, 0, HEADER_TEMPLATE.length);
        pkt[3] = (byte) pkt.length;

        // The reset comes before use, so the sent byte cycles through 0 to 255.
        if (PacketFactory.sequenceNumber > 255) {
            PacketFactory.sequenceNumber = 0;
        }
        pkt[5] = (byte) (PacketFactory.sequenceNumber++ & 0xff);
        pkt[6] = (byte) (PacketFactory.sessionId & 0xff);
        pkt[7] = 0;
        pkt[8] = ByteUtils.computePrefixChecksum(pkt, 8);
        return pkt;
    }
}
