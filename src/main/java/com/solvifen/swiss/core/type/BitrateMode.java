package com.solvifen.swiss.core.type;

/**
 * Value sent with the audio start and stop commands; it is also the QCELT frame payload size.
 */
public enum BitrateMode {
    HIGH_BITRATE(0xbe);

    private int value;

    private BitrateMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
