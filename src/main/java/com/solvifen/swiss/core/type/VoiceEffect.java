/*
 * Wraps a voice effect code, which command 26 sends as the sound effect DSP parameter.
 */
package com.solvifen.swiss.core.type;

/**
 * Voice effect sent with command 26.
 */
public final class VoiceEffect {
    private final int value;

    private VoiceEffect(int value) {
        this.value = value;
    }

    public static VoiceEffect fromValue(int value) {
        return new VoiceEffect(value);
    }

    public int getValue() {
        return value;
    }
}
