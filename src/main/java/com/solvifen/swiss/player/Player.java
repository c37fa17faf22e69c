/*
 * Sets out a playback contract. A data source comes from a resource id or a file name. Preparing
 * is synchronous or asynchronous. Playback is driven by start, pause, seekTo and stop, and
 * looping, volume and playback parameters can be adjusted. Listeners report preparation,
 * completion, errors and PCM sample buffers, and negative integer constants give error codes.
 */
package com.solvifen.swiss.player;

import android.content.Context;

import java.io.IOException;

public interface Player  {
    /**
     * The four error codes are negative and distinct, so they can be told apart from each other
     * and from any non-negative value.
     */
    int ERROR_UNKNOWN = -100;
    int ERROR_IO = -200;
    int ERROR_INVALID_STATE = -201;
    int ERROR_UNSUPPORTED = -202;
    void setOnCompletionListener(CompletionListener listener);
    void setOnErrorListener(ErrorListener l);
    void setOnPreparedListener(PreparedListener l);
    void setOnPcmListener(PcmListener pcmListener);

    void setDataSource(Context context, int resId) throws IOException;
    void setDataSource(String filename, boolean compressed) throws IOException;

    void flush();
    void pause();
    void prepare();
    void prepareAsync();
    void release();
    void reset();
    void start();
    void stop();

    int getCurrentPosition();
    int getDuration();
    float getVolume();
    boolean isLooping();
    boolean isPlaying();
    void seekTo(int position);
    void setLooping(boolean looping);
    void setVolume(float volume);

    void setPlaybackParams(int rate, int channelCount);

    /**
     * Delivers each buffer as a short array together with a separate size value.
     */
    interface PcmListener {
        void onPcm( short[] pcm, int size);
    }

    interface PreparedListener {
        void onPrepared(Player mp);
    }

    interface CompletionListener {
        void onCompletion(Player mp);
    }

    /**
     * Receives the player plus two integers, what and extra.
     */
    interface ErrorListener {
        void onError(Player mp, int what, int extra);
    }

}
