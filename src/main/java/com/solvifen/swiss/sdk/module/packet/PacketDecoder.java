/*
 * Implements Decoder with a FrameDecoder: it records the session id from byte 5, parses the header
 * into a PacketContext, then decodes the frame with that context. The packet needs at least six
 * bytes, or reading byte 5 throws.
 */
package com.solvifen.swiss.sdk.module.packet;

import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;

public class PacketDecoder implements Decoder {
    private FrameDecoder parser = new FrameDecoder();

    @Override
    public byte[] decode(byte[] packet) {
        PacketFactory.sessionId = 255 & packet[5];
        if (parser != null) {
            PacketContext context = parser.parseHeader(packet);
            if (context != null)
                return parser.decodeFrame(packet, context);
        }
        return null;
    }
}
