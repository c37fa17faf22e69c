/*
 * Frames commands: encode asks the subclass for a payload, then joins a nine-byte header, an
 * eight-byte sub-header and that payload, ending with a checksum byte. Both lengths are computed
 * before either header is built, since the sub-header writes one and the header the other.
 * Building the header takes the next value of the shared sequence counter in PacketFactory, so
 * each encoded frame uses one sequence number. A null payload returns null before that happens.
 */
package com.solvifen.swiss.sdk.protocol3;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.util.ByteUtils;

public abstract class CommandPacket implements Packet {

    private byte[] payload;

    private byte[] subHeader;
    private byte[] header;

    private int payloadLength = -1;
    private int totalLength = -1;

    private void buildSubHeader(int command) {
        subHeader = new byte[8];
        System.arraycopy(SUB_HEADER_TEMPLATE, 0, subHeader, 0, SUB_HEADER_TEMPLATE.length);

        if (payloadLength > 0)
            subHeader[5] = (byte) (payloadLength & 0xff);

        subHeader[7] = (byte) (command & 0xff);
    }

    private void buildHeader() {
        header = new byte[9];
        System.arraycopy(HEADER_TEMPLATE, 0, header, 0, HEADER_TEMPLATE.length);

        if (totalLength > 0)
            header[3] = (byte) totalLength;

        if (PacketFactory.sequenceNumber > 255) {
            PacketFactory.sequenceNumber = 0;
        }

        header[5] = (byte) (PacketFactory.sequenceNumber++ & 0xff);
        header[6] = (byte) (PacketFactory.sessionId & 0xff);
        header[8] = ByteUtils.computePrefixChecksum(header, 8);
    }

    @Override
    public byte[] encode(Request message) {
        payload = buildPayload(message);
        if (payload == null) return null;

        // Worked example: a 6-byte payload gives payloadLength 12 and totalLength 24, matching 9 +
        // 8 + 6 + 1.
        payloadLength = 8 + payload.length - 2;
        totalLength = 11 + payloadLength + 1;

        buildSubHeader(message.getCommand());
        buildHeader();

        if (null == header) return null;
        if (null == subHeader) return null;

        byte[] pkt = new byte[totalLength];
        System.arraycopy(header, 0, pkt, 0, header.length);
        System.arraycopy(subHeader, 0, pkt, 9, subHeader.length);
        System.arraycopy(payload, 0, pkt, 17, payload.length);

        pkt[totalLength - 1] = ByteUtils.computeChecksum(pkt, 9, totalLength - 1);
        return pkt;
    }

    public abstract byte[] buildPayload(Request message);

}
