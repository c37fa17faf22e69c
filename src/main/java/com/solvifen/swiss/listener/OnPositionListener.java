/*
 * Callback told the new position, as a long, when it changes.
 */
package com.solvifen.swiss.listener;

public interface OnPositionListener {
    void onPositionChanged(long position);
}
