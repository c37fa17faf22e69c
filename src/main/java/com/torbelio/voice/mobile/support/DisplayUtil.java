/*
 * Reads the screen size in pixels into one shared static Point and uses its height-to-width ratio
 * to tell whether the screen is taller than 16:9. On such screens, width fractions are multiplied
 * by 1.125 before being converted to pixels. Every size call re-reads the metrics into the same
 * Point, so a Point returned earlier changes whenever any later call runs.
 */
package com.torbelio.voice.mobile.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torbelio.voice.mobile.base.ApiUtil;

public class DisplayUtil {

    private static double fullScreenRatio = 16D / 9D;

    private static double fullScreenScale = 1.125;

    private static Point screenSize;

    /**
     * @param activity 上下文
     * @return 获取屏幕大小
     */
    public static Point getScreenSize(Activity activity) {
        if (screenSize == null) {
            screenSize = new Point(0, 0);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        screenSize.x = outMetrics.widthPixels;
        screenSize.y = outMetrics.heightPixels;
        return screenSize;
    }

    /**
     * @return 获取屏幕大小
     */
    public static Point getScreenSizeFromContext() {
        if (screenSize == null) {
            screenSize = new Point(0, 0);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Uses the application context's window manager, so no Activity is needed.
        WindowManager windowManager = (WindowManager) ApiUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        screenSize.x = outMetrics.widthPixels;
        screenSize.y = outMetrics.heightPixels;
        return screenSize;
    }

    /**
     * 当前是否是全面屏
     *
     * @return true 全面屏 其他 非全面屏
     */
    public static boolean isFullScreen() {
        Point size = getScreenSizeFromContext();
        // The comparison is strict: 1080x1920 is exactly 16:9 and counts as not full screen, while
        // 1080x2340 (about 2.17) counts. In landscape the ratio is below 1, so the result is
        // false.
        return (double) size.y / (double) size.x > fullScreenRatio;
    }

    /**
     * 为全面屏做适配处理
     *
     * @param size 大小
     * @return 适配后的大小
     */
    public static double scaleForFullScreen(double size) {
        return isFullScreen() ? size * fullScreenScale : size;
    }

    public static int scaledWidth(double width) {
        Point size = getScreenSizeFromContext();
        // A fraction of 0.5 on a 1080x2340 screen becomes 0.5625 * 1080 = 607.5, and the int cast
        // truncates it to 607.
        return (int) ((scaleForFullScreen(width)) * size.x);
    }

    /**
     * @param width 宽度比例
     * @return 适配后的宽度
     */
    public static int scaledWidthFallback(double width) {
        // Computes the same value as scaledWidth.
        return (int) ((scaleForFullScreen(width)) * getScreenSizeFromContext().x);
    }
}
