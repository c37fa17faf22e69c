/*
 * Turns one received packet into a result byte array; the implementations shown return null when
 * nothing is produced.
 */
package com.solvifen.swiss.sdk.module.packet;

public interface Decoder {
    byte[] decode(byte[] packet);
}
