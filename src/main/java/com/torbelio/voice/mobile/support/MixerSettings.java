/*
 * Reads three mixer levels from the current scene's preference list and sends them to the device
 * through DeviceProxy: monitor, reverberation and a mix switch. saveMixerValue writes one level
 * back under a key the caller gives. applyMixerValues loads all three and then pushes them to the
 * device in a fixed order.
 */
package com.torbelio.voice.mobile.support;

import android.content.SharedPreferences;

import com.torbelio.library.util.SharedPrefUtils;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.torbelio.voice.mobile.config.AppConfig;

public class MixerSettings {

    /**
     * Fetched on the first call and then kept, so every later read and write uses the scene list
     * that was current at that first call.
     */
    private static SharedPreferences monitorPrefs;

    private static int DEFAULT_COUNT = 2;

    private static int DEFAULT_MONITOR = 80;

    private static int DEFAULT_MIX = AppConfig.OPEN_STATE_VALUE;

    public static SharedPreferences getMonitorPrefs() {
        if(null == monitorPrefs){
            monitorPrefs = SceneUtil.getCurrentSceneList();
        }
        return monitorPrefs;
    }

    public static int[] loadMixerValues(){
        getMonitorPrefs();
        // Index 0 is monitor (default 80), 1 is reverberation (default 20) and 2 is the mix switch
        // (default AppConfig.OPEN_STATE_VALUE). A key that was never stored reads back as its
        // default.
        int[] rtnArr = new int[3];
        {
            rtnArr[0] = DEFAULT_MONITOR;
            rtnArr[1] = 20;
            rtnArr[2] = DEFAULT_MIX;
        }
        rtnArr[0] = SharedPrefUtils.getInt(monitorPrefs, "alaya_set_monitor", DEFAULT_MONITOR);

        rtnArr[1] = SharedPrefUtils.getInt(monitorPrefs, "alaya_set_reverberation", 20);
            rtnArr[2] = SharedPrefUtils.getInt(monitorPrefs, "alaya_set_mix", DEFAULT_MIX);

        Logger.e("ControlList","MONITOR = "+rtnArr[0]);
        Logger.e("ControlList","REVERBERATION = "+rtnArr[1]);
        Logger.e("ControlList","MIX = "+rtnArr[2]);
        return rtnArr;
    }

    public static void saveMixerValue(String key, int value){

        getMonitorPrefs();
        Logger.e("ControlList","key = "+key+" --- value = "+value);
        // The key is stored as given, so loadMixerValues picks the value up only if the key
        // matches one of the three keys it reads.
        SharedPrefUtils.putInt(monitorPrefs, key, value);
    }

    public static void applyMixerValues(){
        int[] mixers = loadMixerValues();
        pushToDevice(mixers);
    }

    /**
     * Synchronized on the class so two pushes can't interleave their calls on the shared proxy.
     * The channel is switched on before balance, noise suppression, monitor and reverb are sent.
     * The last call leaves it on only when the mix value equals AppConfig.OPEN_STATE_VALUE.
     */
    private synchronized static void pushToDevice(final int[] mixers){
        DeviceProxy proxy = DeviceProxy.getInstance();
        proxy.setEnabled(SwitchState.OPEN);
        proxy.setBalance(70);//背景乐量

        proxy.setNoiseSuppression(NoiseSuppressUtils.MEDIUM);

        proxy.setMonitor(mixers[0]);/* 监听  */
        proxy.setReverb(mixers[1]);/* 混响  */

        proxy.setEnabled(AppConfig.OPEN_STATE_VALUE == mixers[2] ? SwitchState.OPEN : SwitchState.CLOSE);//通道
    }

}
