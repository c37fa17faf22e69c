package com.solvifen.alaya.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.solvifen.swiss.util.Logger;

/**
 * Plays the chosen backing track (accompaniment) while a take is recorded.
 */
public class AudioSaver {
    private static final String TAG = "AudioSaver";
    private MediaPlayer player;

    /**
     * path is the backing-track file picked for this take. A file that cannot be played is only
     * logged, so the take goes on without it.
     */
    public synchronized void start(Context context, String path) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Logger.e(TAG, "cannot play " + path + ": " + e);
            stop();
        }
    }

    /**
     * Safe to call more than once, from more than one thread: the recorder calls it both on stop
     * and when the take ends.
     */
    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            player.release();
            player = null;
        }
    }
}
