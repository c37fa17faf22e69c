package com.solvifen.alaya.views;

/**
 * The redraw task AudioWave posts to itself while it shows the wave.
 */
final class WaveRefreshFactory {

    static Runnable create(AudioWave view) {
        return view::invalidate;
    }
}
