package com.solvifen.swiss.core.model;

/**
 * Outcome of a firmware upgrade; the value is shown as an error code.
 */
public enum ProgressResult {
    SUCCESS(0), FAIL(1), NO_FILE(2), TIME_OUT(3), STATE_ERROR(4), NO_SUPPORT(5);

    private int value;

    private ProgressResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
