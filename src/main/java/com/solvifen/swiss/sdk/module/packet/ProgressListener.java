/*
 * Callback interface whose single method receives a progress value as a long.
 */
package com.solvifen.swiss.sdk.module.packet;

public interface ProgressListener {
    void onProgress(long progress);
}
