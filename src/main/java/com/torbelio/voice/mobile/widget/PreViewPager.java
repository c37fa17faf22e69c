package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the guide and help pages.
 */
public class PreViewPager extends ViewPager {

    public PreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
