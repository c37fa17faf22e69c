/*
 * Tracks which of four scene modes each connected device has selected, and maps that mode to its
 * own SharedPreferences file of scene values. The device name from DeviceProxy keys the mode
 * store. getSceneListName turns device plus mode into a file name, and getCurrentSceneList opens
 * that file. MixerSettings and the value and volume helpers here read and write through it.
 * applyCurrentScene sends the stored gain mode, light effect and auto-check switch to the device.
 */
package com.torbelio.voice.mobile.support;

import android.content.SharedPreferences;

import com.torbelio.library.audio.alaya.AlayaSettingsHelper;
import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.config.AppConfig;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.sdk.protocol.SwitchState;

public class SceneUtil {

    private static final String LOG_TAG = "SenceSetUtil";

    /**
     * Opened lazily and kept for the rest of the process. It maps each device name to the string
     * of its selected mode.
     */
    private static SharedPreferences cachedPrefs;

    private static SharedPreferences getSceneStore(){
        if(null == cachedPrefs){
            cachedPrefs = ApiUtil.getContext().getSharedPreferences("alaya_current_scene_select",0);
        }
        return cachedPrefs;
    }
    public static String getSceneMode(String deviceName){
        // A device with no stored mode reads as FIRST_MODE.
        return SharedPrefUtils.getString(getSceneStore(), deviceName, AppConfig.SceneMode.FIRST_MODE.toString());
    }

    public static String getCurrentSceneMode(){
        return getSceneMode(getDeviceName());
    }

    private static void storeSceneMode(String deviceName, String mode){
        SharedPrefUtils.putString(getSceneStore(), deviceName, mode);
    }


    public static void setCurrentSceneMode(String mode){
        storeSceneMode(getDeviceName(),  mode);
    }

    public static void applyCurrentScene() {
        //应用增益设置
        AlayaSettingsHelper.applyMode(SceneUtil.getCurrentSceneMode());
        //应用LED效果
        DeviceStateHelper.applyLightEffect(DeviceStateHelper.getLightSetting());
        final int checkSetting = DeviceStateHelper.getCheckSetting();
        // Auto-check is switched on only when the stored setting equals
        // AppConfig.OPEN_STATE_VALUE; any other value closes it.
        DeviceProxy.getInstance().setAutoCheck(checkSetting == AppConfig.OPEN_STATE_VALUE ? SwitchState.OPEN :SwitchState.CLOSE);
    }


    /**
     * Picks one of four per-device list names by comparing the stored mode with the string of each
     * SceneMode. A device name the four name methods don't know, or a mode that matches none of
     * the four, gives "".
     */
    private static String getSceneListName(){
        String deviceName = getDeviceName();
        String currentMode = getSceneMode(deviceName);
        String rtnName  = "";
        if(currentMode.equals(AppConfig.SceneMode.FIRST_MODE.toString())){
            rtnName = getFirstListName(deviceName);
        } else if(currentMode.equals(AppConfig.SceneMode.SECOND_MODE.toString())){
            rtnName = getSecondListName(deviceName);
        } else if(currentMode.equals(AppConfig.SceneMode.THIRD_MODE.toString())){
            rtnName = getThirdListName(deviceName);
        } else if(currentMode.equals(AppConfig.SceneMode.FOURTH_MODE.toString())){
            rtnName = getFourthListName(deviceName);
        }
        return rtnName;

    }

    public static SharedPreferences getCurrentSceneList(){
        return ApiUtil.getContext().getSharedPreferences(getSceneListName(), 0);
    }

    /**
     * The list of scene mode 0..3 of this device.
     */
    public static SharedPreferences getSceneList(String deviceName, int mode){
        // A mode outside 0..3 throws ArrayIndexOutOfBoundsException. Index 0 opens the same file
        // as getFirstSceneList, and index 3 the same as getFourthSceneList.
        String[] names = {getFirstListName(deviceName), getSecondListName(deviceName), getThirdListName(deviceName), getFourthListName(deviceName)};
        return ApiUtil.getContext().getSharedPreferences(names[mode], 0);
    }

    public static SharedPreferences getFirstSceneList(String deviceName){
        return ApiUtil.getContext().getSharedPreferences(getFirstListName(deviceName), 0);
    }

    public static SharedPreferences getSecondSceneList(String deviceName){
        return ApiUtil.getContext().getSharedPreferences(getSecondListName(deviceName), 0);
    }

    public static SharedPreferences getThirdSceneList(String deviceName){
        return ApiUtil.getContext().getSharedPreferences(getThirdListName(deviceName), 0);
    }

    public static SharedPreferences getFourthSceneList(String deviceName){
        return ApiUtil.getContext().getSharedPreferences(getFourthListName(deviceName), 0);
    }

    /**
     * Each of the four name methods maps the same five device names to a file name of its own and
     * returns "" for any other name. Each device's modes therefore keep their values in separate
     * files.
     */
    public static String getFirstListName(String deviceName){
        String rtnName  = "";
        if("Acme ALAYA".equals(deviceName)){
            rtnName = "alaya_sence_first_list";
        }else if("Acme ALAYA Pro".equals(deviceName)){
            rtnName = "alaya_pro_sence_first_list";
        }else if("Acme SMIC".equals(deviceName)){
            rtnName = "smic_sence_first_list";
        }else if("Acme SOLO".equals(deviceName)){
            rtnName = "kmic_sence_first_list";
        }else if("Sabine MIKE".equals(deviceName)){
            rtnName = "mike_sence_first_list";
        }
        return rtnName;
    }

    public static String getSecondListName(String deviceName){
        String rtnName  = "";
        if("Acme ALAYA".equals(deviceName)){
            rtnName = "alaya_sence_second_list";
        }else if("Acme ALAYA Pro".equals(deviceName)){
            rtnName = "alaya_pro_sence_second_list";
        }else if("Acme SMIC".equals(deviceName)){
            rtnName = "smic_sence_second_list";
        }else if("Acme SOLO".equals(deviceName)){
            rtnName = "kmic_sence_second_list";
        }else if("Sabine MIKE".equals(deviceName)){
            rtnName = "mike_sence_second_list";
        }
        return rtnName;
    }

    public static String getThirdListName(String deviceName){
        String rtnName  = "";
        if("Acme ALAYA".equals(deviceName)){
            rtnName = "alaya_sence_third_list";
        }else if("Acme ALAYA Pro".equals(deviceName)){
            rtnName = "alaya_pro_sence_third_list";
        }else if("Acme SMIC".equals(deviceName)){
            rtnName = "smic_sence_third_list";
        }else if("Acme SOLO".equals(deviceName)){
            rtnName = "akmic_sence_third_list";
        }else if("Sabine MIKE".equals(deviceName)){
            rtnName = "mike_sence_third_list";
        }
        return rtnName;
    }

    public static String getFourthListName(String deviceName){
        String rtnName  = "";
        if("Acme ALAYA".equals(deviceName)){
            rtnName = "alaya_sence_fourth_list";
        }else if("Acme ALAYA Pro".equals(deviceName)){
            rtnName = "alaya_pro_sence_fourth_list";
        }else if("Acme SMIC".equals(deviceName)){
            rtnName = "smic_sence_fourth_list";
        }else if("Acme SOLO".equals(deviceName)){
            rtnName = "kmic_sence_fourth_list";
        }else if("Sabine MIKE".equals(deviceName)){
            rtnName = "mike_sence_fourth_list";
        }
        return rtnName;
    }


    public static void putSceneValue(String key, int value){
        // The current list is resolved again on every call, so changing the device or its mode
        // changes where later values are stored.
        SharedPreferences sceneValue = getCurrentSceneList();
        SharedPrefUtils.putInt(sceneValue, key, value);
    }

    public static int getSceneValue(String key, int defValue){
        SharedPreferences sceneValue = getCurrentSceneList();
       return SharedPrefUtils.getInt(sceneValue, key, defValue);
    }

    public static void restoreSysVolume(){
        //恢复设备音量
        int vol = SharedPrefUtils.getInt(getCurrentSceneList(), "sys_voice", DeviceStateChecker.getCurrentVolume());
        if(vol >= 0) {
            DeviceStateChecker.setCurrentVolume(vol);
        }
    }

    public static void saveSysVolume(){
        // Saves the present device volume in the current scene's list, so restoreSysVolume can
        // bring it back for that scene.
        SharedPrefUtils.putInt(getCurrentSceneList(), "sys_voice", DeviceStateChecker.getCurrentVolume());
    }


    public static String getDeviceName(){
        // Every per-device lookup in this class uses this name, so it must equal the stored names
        // exactly for a device's mode and list files to be found.
        return DeviceProxy.getInstance().getDeviceInfo().getDeviceName();
    }

    //ALAYA 或 ALAYA Pro 且处于模式4
    public static boolean isFourthModeAlaya(String deviceName){
        String mode = getSceneMode(deviceName);
        if(AppConfig.SceneMode.FOURTH_MODE.toString().equals(mode)){
            // The non-short-circuit | evaluates both comparisons and gives the same result as ||
            // here.
            return "Acme ALAYA Pro".equals(deviceName) | "Acme ALAYA".equals(deviceName);
        }
        return false;
    }
}
