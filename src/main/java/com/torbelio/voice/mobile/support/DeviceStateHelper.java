/*
 * Stores device and camera settings in a private SharedPreferences file, which is opened on first
 * use and cached in a static field, and applies them to the device or a view. The light setting is
 * an int that applyLightEffect maps to an LED mode sent through DeviceProxy. The camera filter
 * index is checked against VideoSettings.filterRecipes before it is used. The check setting is
 * stored through SceneUtil rather than in this preferences file.
 */
package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.config.AppConfig;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.video.media.VideoSettings;
import com.solvifen.swiss.sdk.protocol.Protocol.LedMode;
import com.solvifen.swiss.core.DeviceProxy;

public class DeviceStateHelper {

    private static final String LOG_TAG = "DeviceStateUtil";

    private static SharedPreferences cachedPrefs;

    private static SharedPreferences getPrefs() {
        if (cachedPrefs == null) {
            cachedPrefs = ApiUtil.getContext()
                    .getSharedPreferences("alaya_device_state_name", Context.MODE_PRIVATE);
        }
        return cachedPrefs;
    }

    /**
     * 1 maps to BREATHING and 2 to CLOSE. Every other value maps to TWINKLE, including the stored
     * default of 0.
     */
    public static void applyLightEffect(int position) {
        LedMode lightMode;
        switch (position) {
            case 1:
                lightMode = LedMode.BREATHING;
                break;
            case 2:
                lightMode = LedMode.CLOSE;
                break;
            default:
                lightMode = LedMode.TWINKLE;
                break;
        }
        DeviceProxy.getInstance().setLedMode(lightMode);
    }

    public static int getLightSetting() {
        return SharedPrefUtils.getInt(getPrefs(), "alaya_set_light", 0);
    }

    public static void saveLightSetting(final int lightEffect) {
        SharedPrefUtils.putInt(getPrefs(), "alaya_set_light", lightEffect);
    }

    public static int getCameraFilter() {
        int filter = SharedPrefUtils.getInt(getPrefs(), "camera_filter", 0);
        // A stored value outside 0..length-1 falls back to 0, so the array index in
        // applyFilterToView stays in bounds as long as filterRecipes is not empty.
        if (filter < 0 || filter >= VideoSettings.filterRecipes.length) filter = 0;
        return filter;
    }

    public static void saveCameraFilter(final int cameraFilter) {
        SharedPrefUtils.putInt(getPrefs(), "camera_filter", cameraFilter);
    }

    /**
     * 设置滤镜特效
     *
     * @param cameraRecordGLSurfaceView GLSurfaceView
     */
    public static void applyFilterToView(final CameraRecordGLSurfaceView cameraRecordGLSurfaceView) {
        // The filter index is read when the delayed task runs, not when it is posted, so a save
        // made within the 100 ms delay is applied.
        if (cameraRecordGLSurfaceView == null) return;
        ApiUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraRecordGLSurfaceView.setFilterWithConfig(VideoSettings.filterRecipes[getCameraFilter()]);
            }
        }, 100);
    }

    public static int getCheckSetting() {
        // When no value is stored, this returns AppConfig.OPEN_STATE_VALUE.
        return SceneUtil.getSceneValue("alaya_set_check", AppConfig.OPEN_STATE_VALUE);
    }

    public static void saveCheckSetting(final int checkSwitch) {
        SceneUtil.putSceneValue("alaya_set_check", checkSwitch);
    }
}
