/*
 * Wraps an input source code, which command 31 sends as the mic active bitmap parameter.
 */
package com.solvifen.swiss.core.type;

/**
 * Input source code sent with command 31.
 */
public final class InputSource {
    private final int value;

    private InputSource(int value) {
        this.value = value;
    }

    public static InputSource fromValue(int value) {
        return new InputSource(value);
    }

    public int getValue() {
        return value;
    }
}
