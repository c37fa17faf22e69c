/*
 * Callback pair notified when something starts and when it stops.
 */
package com.solvifen.swiss.listener;

public interface OnStartStopListener {
    void onStart();

    void onStop();
}
