/*
 * Wraps a track code, which command 28 sends as the music devocal effect parameter.
 */
package com.solvifen.swiss.core.type;

/**
 * Track code sent with command 28.
 */
public final class Track {
    private final int value;

    private Track(int value) {
        this.value = value;
    }

    public static Track fromValue(int value) {
        return new Track(value);
    }

    public int getValue() {
        return value;
    }
}
