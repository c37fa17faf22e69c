/*
 * Converts between dp or sp and pixels using the display metrics of the app context, fetched from
 * ApiUtil on every call, so each result follows the current configuration. The Int variants add
 * 0.5 before truncating, which rounds positive values to the nearest whole number. For example, at
 * density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which becomes 28.
 */
package com.torbelio.voice.mobile.support;

import android.util.DisplayMetrics;

import com.torbelio.voice.mobile.base.ApiUtil;

public class DensityUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return ApiUtil.getContext().getResources().getDisplayMetrics();
    }


    public static float dpToPx(float dp) {
        return dp * getDisplayMetrics().density;
    }

    public static int dpToPxInt(int dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / getDisplayMetrics().density;
    }

    public static int pxToDpInt(int px) {
        return (int) (px / getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(float sp) {
        return sp * getDisplayMetrics().scaledDensity;
    }

    public static int spToPxInt(int sp) {
        return (int) (sp * getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float pxToSp(float px) {
        return px / getDisplayMetrics().scaledDensity;
    }

    public static int pxToSpInt(int px) {
        return (int) (px / getDisplayMetrics().scaledDensity + 0.5f);
    }

}
