package com.solvifen.swiss.core.type;

/**
 * Speaker EQ preset code, as the device reports it and command 51 sends it.
 */
public final class SpeakerEqPreset {
    private final int value;

    private SpeakerEqPreset(int value) {
        this.value = value;
    }

    public static SpeakerEqPreset fromCode(int value) {
        return new SpeakerEqPreset(value);
    }

    public int getValue() {
        return value;
    }
}
