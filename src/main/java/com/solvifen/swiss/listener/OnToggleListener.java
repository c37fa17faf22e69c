/*
 * Callback told the new on/off state after a toggle.
 */
package com.solvifen.swiss.listener;

public interface OnToggleListener {

    void onToggled(boolean on);
}
