/*
 * Parses and dispatches framed packets. parseHeader reads fixed byte offsets into a PacketContext
 * and checks a checksum. decodeFrame then passes the frame to the handler made for the context's
 * message type. parseHeader must run first, because decodeFrame depends on the enabled flag and
 * command type it fills in.
 */
package com.solvifen.swiss.sdk.module.packet;

import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;
import com.solvifen.swiss.sdk.protocol2.PacketHandlerFactory;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.util.SdkLog;
import com.solvifen.swiss.util.Utils;

public class FrameDecoder {
    /**
     * Returns null when the context is disabled, has no command type, or has no handler for that
     * type.
     */
    protected byte[] decodeFrame(byte[] frameData, PacketContext context) {

        // Stores byte 5 as an unsigned session id, from 0 to 255, in a static field shared by
        // every caller.
        PacketFactory.sessionId = 255 & frameData[5];
        if (context.enabled) {
            if (context.commandType == null)
                return null;
            PacketHandler handler = PacketHandlerFactory.getInstance().createHandler(context.commandType);
            if (handler != null) {
                return handler.handle(frameData,context);
            }
        }
        return null;
    }

    protected final PacketContext parseHeader(byte[] frameData) {
        PacketContext context = new PacketContext();

        context.commandId = ByteUtils.readInt(frameData, 2, 3);

        context.payloadLength = ByteUtils.readInt(frameData, 13, 14);

        // The checksum runs only for a positive payload length; otherwise enabled keeps whatever
        // value PacketContext gives it.
        if (context.payloadLength > 0) {
            // The checksum byte sits at commandId - 1, so that index must fall inside the array.
            // For example, commandId 0, or 30 on a 20-byte frame, disables the context.
            int checksumIndex = context.commandId - 1;
            if (checksumIndex < 0 || checksumIndex >= frameData.length) {
                Utils.dumpBytes("parsePacket", frameData);
                SdkLog.error("frameData length mismatch");
                context.enabled = false;
                return context;
            }
            context.enabled = ByteUtils.verifyChecksum(
                    frameData,
                    9,
                    context.commandId - 1,
                    frameData[context.commandId - 1]
            );

            // A failed check returns early and leaves commandType unset, so decodeFrame returns
            // null.
            if (!context.enabled) {
                Utils.dumpBytes("parsePacket", frameData);
                SdkLog.error("frameData check fail");
                return context;
            }
        }

        context.commandType = MessageType.fromCode(ByteUtils.readInt(frameData, 15, 16));
        context.paramId = ByteUtils.readInt(frameData, 19, 20);
        return context;
    }
}
