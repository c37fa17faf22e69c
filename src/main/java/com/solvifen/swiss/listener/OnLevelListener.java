/*
 * Callback told the new integer level when a level changes.
 */
package com.solvifen.swiss.listener;

public interface OnLevelListener {

    void onLevelChanged(int level);

}
