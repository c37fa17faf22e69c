/*
 * Implements Decoder by forwarding to a PacketDecoder after a Validators.notNull check, and
 * returns null when that check fails.
 */
package com.solvifen.swiss.sdk.module.packet;

import com.solvifen.swiss.sdk.util.Validators;

public class GuardedDecoder implements Decoder {
    private Decoder decoder = new PacketDecoder();

    @Override
    public byte[] decode(byte[] packet) {
        if (Validators.notNull(decoder)) {
            return decoder.decode(packet);
        }
        return null;
    }
}
