package com.solvifen.swiss.sdk.module.command;

/**
 * Turns an SDK command id and its argument (an Integer, or a byte[] chunk) into a frame.
 */
public interface CommandEncoder {
    /**
     * Returns null when nothing is to be sent.
     */
    <T> byte[] encode(int cmd, T arg);
}
