package com.solvifen.swiss.sdk.core.protocol;

/**
 * A protocol value with a wire code.
 */
public interface ProtocolCode {
    int getCode();
}
