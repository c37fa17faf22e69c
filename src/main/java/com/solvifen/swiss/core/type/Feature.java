package com.solvifen.swiss.core.type;

/**
 * A feature's command id; the feature is switched on by sending OPEN on that id.
 */
public final class Feature {
    private final int value;

    private Feature(int value) {
        this.value = value;
    }

    public static Feature fromValue(int value) {
        return new Feature(value);
    }

    public int getValue() {
        return value;
    }
}
