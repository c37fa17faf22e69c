/*
 * Wraps an event code, which CommandEncoderImpl sends for command 99 as the event indicator
 * extended parameter.
 */
package com.solvifen.swiss.core.type;

/**
 * Event code sent with command 99.
 */
public final class EventType {
    private final int value;

    private EventType(int value) {
        this.value = value;
    }

    public static EventType fromValue(int value) {
        return new EventType(value);
    }

    public int getValue() {
        return value;
    }
}
