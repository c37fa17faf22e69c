/*
 * Changes how an activity's window shows the status and navigation bars, which orientation it
 * requests and how bright it is. Each method acts only on the activity passed in and keeps no
 * state. The system UI visibility setters replace the whole flag set, so the last one called
 * decides what stays, while the window flag methods only add flags. Version checks skip steps that
 * the running platform level cannot take.
 */
package com.torbelio.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Without an immersive flag the bars come back on the first touch, and with no layout flags
     * the content area resizes as they hide and show.
     */
    public static void hideSystemBars(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    public static void setImmersiveFullscreen(Activity activity) {//全屏沉浸模式
        // The LAYOUT flags keep content laid out under the bars, so its size does not change when
        // they hide or come back.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        //     沉浸式效果点击屏幕不会退出全屏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setLayoutFullscreen(Activity activity) {//非沉浸全屏
        // The bars stay visible, and content extends behind both of them.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void setStableUi(Activity activity) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        // This option is only available in Android's API level 19 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive: a swipe shows the bars briefly, and they then hide again by
            // themselves.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // Below API 19 the bars are also dimmed, on top of the hide flags.
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

    }

    /**
     * 沉浸式状态栏
     */
    public static void enableTranslucentFlags(Activity activity) {
        // 4.4及以上版本生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both bars turn translucent and content draws under them; below API 19 nothing
            // changes.
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 沉浸式透明色状态栏
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 21 only the navigation bar is made translucent and the status bar gets a
            // transparent color instead. On 19 and 20 both bars are translucent, and below 19
            // nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                // Editing the attributes has no effect until they are set back on the window.
                window.setAttributes(attributes);

                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // 4.4
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * 透明色状态栏
     * SYSTEM_UI_FLAG_LAYOUT_STABLE
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Lays content under the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
                // window paint the bar with the color set next.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //防止系统栏隐藏时内容区域大小发生变化
                window.setStatusBarColor(Color.TRANSPARENT);//状态栏无背景

            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // On 19 and 20 a translucent status bar stands in for the transparent color; below
                // 19 nothing changes.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * 设置屏幕方向
     */
    public static void setOrientation(Activity activity, int rotation) {
        // 180 maps to plain portrait and 270 to plain landscape, not to their reverse forms; any
        // other value hands orientation back to the system.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }
    }

    /**
     * 获取系统亮度
     */

    public static int getScreenBrightness(Context context) {
        // Starts at 0, so a missing setting returns 0 after the stack trace; applySystemBrightness
        // then turns that 0 into 1.
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    /**
     * 恢复亮度
     */
    public static void applySystemBrightness(Activity activity) {
        int systemBrightness = getScreenBrightness(activity);
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 hands the window back to the system brightness instead of a fixed value.
        if (systemBrightness == -1)
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        else {
            if (systemBrightness <= 0) {
                systemBrightness = 1;
            }

            // The system value is on a 0..255 scale and the window takes 0..1. Example: 128 gives
            // about 0.50, and 0 becomes 1, about 0.004, so the window is never set fully dark.
            params.screenBrightness = systemBrightness / 255.0f;
        }

        window.setAttributes(params);

    }
}
