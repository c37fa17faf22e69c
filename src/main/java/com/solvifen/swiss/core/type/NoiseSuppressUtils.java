/*
 * Pairs each noise suppression level with its device value.
 */
package com.solvifen.swiss.core.type;

/**
 * Device noise suppression level, 0 (off) to 3.
 */
public enum NoiseSuppressUtils {
    OFF(0), LOW(1), MEDIUM(2), HIGH(3);

    private int value;

    private NoiseSuppressUtils(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give OFF.
     */
    public static NoiseSuppressUtils fromValue(int value) {
        // fromValue(2) gives MEDIUM; as 0 also gives OFF, OFF cannot tell a zero from an unknown
        // value.
        for (NoiseSuppressUtils level : values()) {
            if (level.value == value) return level;
        }
        return OFF;
    }
}
