/*
 * Receives playback progress in milliseconds and end-of-playback notice.
 */
package com.solvifen.alaya.audio.playback;

public interface PlayCallback {
    void onProgress(long msec);

    void onPlayEnd();
}
