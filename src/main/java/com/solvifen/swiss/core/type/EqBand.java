package com.solvifen.swiss.core.type;

/**
 * The master gain and the five user EQ bands.
 */
public enum EqBand {
    BAND_MASTER_G, BAND1_G, BAND2_G, BAND3_G, BAND4_G, BAND5_G
}
