/*
 * Callback told the new muted flag when a mute state changes.
 */
package com.solvifen.swiss.listener;

public interface OnMuteListener {

    void onMuteChanged(boolean muted);
}
