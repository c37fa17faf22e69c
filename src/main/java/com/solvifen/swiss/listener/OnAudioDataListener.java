/*
 * Callback receiving timestamped chunks of audio bytes, then an end signal.
 */
package com.solvifen.swiss.listener;

public interface OnAudioDataListener {

    void onAudioData(byte[] data, long timestamp);

    void onAudioEnd();
}
