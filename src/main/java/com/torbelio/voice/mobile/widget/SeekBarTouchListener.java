/*
 * Collapses a SeekBar's touch callbacks into one onTrackingFinished call that carries the final
 * progress and whether onStartTrackingTouch came first. The flag is reset after that call, and
 * progress changes are ignored.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;

public abstract class SeekBarTouchListener implements SeekBar.OnSeekBarChangeListener {


    private boolean tracking = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onTrackingFinished(seekBar.getProgress(), tracking);
        tracking = false;
    }

    protected abstract void onTrackingFinished(int progress, boolean tracking);
}
