/*
 * Callback told the new integer volume when a volume changes.
 */
package com.solvifen.swiss.listener;

public interface OnVolumeListener {

    void onVolumeChanged(int volume);
}
