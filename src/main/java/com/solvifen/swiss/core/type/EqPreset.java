package com.solvifen.swiss.core.type;

/**
 * Microphone EQ preset code, as the device reports it and command 50 sends it.
 */
public final class EqPreset {
    private final int value;

    private EqPreset(int value) {
        this.value = value;
    }

    public static EqPreset fromCode(int value) {
        return new EqPreset(value);
    }

    public int getValue() {
        return value;
    }
}
