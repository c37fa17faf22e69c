/*
 * Callback with separate methods for switching on and off, each carrying a flag.
 */
package com.solvifen.swiss.listener;

public interface OnSwitchListener {
    void onSwitchOn(boolean on);

    void onSwitchOff(boolean off);
}
