/*
 * Callback told the new recording flag when recording starts or stops.
 */
package com.solvifen.swiss.listener;

public interface OnRecordingListener {

    void onRecordingChanged(boolean recording);
}
