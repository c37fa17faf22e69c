/*
 * Callback told the new boolean value whenever an enabled state changes.
 */
package com.solvifen.swiss.listener;

public interface OnEnabledListener {

    void onEnabledChanged(boolean enabled);
}
