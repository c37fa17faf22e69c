/*
 * Shared colour constants: white and black at alpha 102 of 255 (about 40%), and opaque white.
 */
package com.solvifen.alaya.video.lib.util;

import android.graphics.Color;

public class UiColors {
    public final static int translucentWhite = Color.argb(102, 255, 255, 255);
    public final static int translucentBlack = Color.argb(102, 0, 0, 0);
    public final static int white = Color.rgb(255, 255, 255);
}
