package com.solvifen.swiss.sdk.protocol2;

/**
 * Handles one received frame of a message type. Returns the audio payload, or null when the frame
 * carries none.
 */
public interface PacketHandler {
    byte[] handle(byte[] src, PacketContext context);
}
