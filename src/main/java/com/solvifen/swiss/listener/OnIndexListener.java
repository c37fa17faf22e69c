/*
 * Callback told the new integer index when an index changes.
 */
package com.solvifen.swiss.listener;

public interface OnIndexListener {

    void onIndexChanged(int index);
}
