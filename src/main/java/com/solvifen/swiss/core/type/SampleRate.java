package com.solvifen.swiss.core.type;

/**
 * Output sample rate of the decoded audio.
 */
public enum SampleRate {
    SAMPLE_RATE_44K, SAMPLE_RATE_48K
}
