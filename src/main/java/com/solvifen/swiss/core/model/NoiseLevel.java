package com.solvifen.swiss.core.model;

/**
 * Level of the local noise suppression.
 */
public enum NoiseLevel {
    OFF, MEDIUM, HIGHT
}
