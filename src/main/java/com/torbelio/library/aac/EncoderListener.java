package com.torbelio.library.aac;

/**
 * Playback progress of AacDecoderPlayer.
 */
public interface EncoderListener {

    /**
     * Position played so far, in ms.
     */
    void onTimestamp(long ms);

    /**
     * Called after each pass of the player loop; finished is true once playback has ended.
     */
    void onPassEnded(boolean finished);
}
