package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The trim bar that RangeSeekBarListener reports on. Nothing places it on a screen yet.
 */
public class RangeSeekBarView extends View {

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
