/*
 * Callbacks for a range seek bar, each receiving the view, an int index and a float value as a
 * thumb is pressed, moved, released or changes value.
 */
package com.torbelio.voice.mobile.widget;

public interface RangeSeekBarListener {

    void onThumbPressed(RangeSeekBarView view, int index, float value);

    void onThumbMoved(RangeSeekBarView view, int index, float value);

    void onThumbReleased(RangeSeekBarView view, int index, float value);

    void onThumbValueChanged(RangeSeekBarView view, int index, float value);

}
