/*
 * Keeps per-device, per-scene microphone settings as nine-slot int rows and sends them to the
 * connected device. applyMode and resetMode map a scene string to an index 0..3 and its preference
 * store from SceneUtil, and defaultSettings builds the default row for that device and index. A
 * reset writes the defaults into the store before sending them, while an apply reads each stored
 * value with the default as its fallback; both end in applySettings. Row slots are 0 AGC, 1
 * reverb, 2 gain, 3 ANS, 4 monitor, 5 mix, 6 devocal, 7 check and 8 system voice, and
 * loadCurrentSettings returns a separate seven-slot layout for reading back.
 */
package com.torbelio.library.audio.alaya;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.support.SceneUtil;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.sdk.protocol.SwitchState;

public class AlayaSettingsHelper {

    private static final String TAG = "AlayaSenceSetUtil";

    /**
     * Synchronized so command sequences from different threads reach the device one whole set at a
     * time.
     */
    public static synchronized void applySettings(int reverb, int gain, int ans, int monitorVolume, int mix, int agc, EffectCommand senceType,int systemVoice) {

        // Every call sends each command in this order, even when a value has not changed since the
        // previous call.
        DeviceProxy mDeviceService = DeviceProxy.getInstance();

        // AGC decides how gain is handled: a value equal to the OPEN switch value opens the switch
        // and gain is not sent at all, while any other value closes it and sends gain as the
        // master band level.
        if (SwitchState.OPEN.getValue() == agc) {
            mDeviceService.setSwitchState(SwitchState.OPEN);
        } else {
            mDeviceService.setSwitchState(SwitchState.CLOSE);
            mDeviceService.setBandLevel(com.solvifen.swiss.core.type.EqBand.BAND_MASTER_G, gain);
        }

        //耳返音量
        mDeviceService.setMonitor(monitorVolume);

        // The scene's reverb
        mDeviceService.setReverb(reverb);

        // The scene's system voice: the music's level in the microphone's mix
        mDeviceService.setBalance(systemVoice);

        //ANS
        mDeviceService.setNoiseSuppression(NoiseSuppressUtils.fromValue(ans));

        //Mix参数
        mDeviceService.setEnabled(SwitchState.OPEN.getValue() == mix ? SwitchState.OPEN : SwitchState.CLOSE);

        //场景音效设置
        mDeviceService.sendEffectCommand(senceType);
    }

    /**
     * 根据模式架构修改Mic 响应参数
     *
     * @param currentSence 当前场景
     */
    public static void applyMode(String currentSence) {
        // Unknown scene strings fall through without sending anything, and a null string throws
        // NullPointerException because equals is called on it.
        if (currentSence.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            applyFirstMode();
        } else if (currentSence.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            applySecondMode();
        } else if (currentSence.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            applyThirdMode();
        } else if (currentSence.equals(AppConfig.SceneMode.FOURTH_MODE.toString())) {
            applyFourthMode();
        }
    }

    /**
     * 重置手机架构参数
     *
     * @param currentSence 当前场景
     */
    public static void resetMode(String currentSence) {

        Logger.e("resetSenceParamter", "currentSence = " + currentSence);

        // Same dispatch as applyMode, but each branch overwrites the scene's stored values with
        // the defaults before sending them.
        if (currentSence.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            resetFirstMode();
        } else if (currentSence.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            resetSecondMode();
        } else if (currentSence.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            resetThirdMode();
        } else if (currentSence.equals(AppConfig.SceneMode.FOURTH_MODE.toString())) {
            resetFourthMode();
        }
    }

    public static void resetFirstMode() {
        String deviceName = SceneUtil.getDeviceName();
        // Index 0 goes both to defaultSettings and, through saveSettings, to resolveSenceType, so
        // the defaults and the effect command match the same scene; the second to fourth modes use
        // 1, 2 and 3 in the same way.
        int[] parame = defaultSettings(deviceName, 0);
        saveSettings(SceneUtil.getFirstSceneList(deviceName), parame, 0);
    }

    public static void applyFirstMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 0);
        loadSettings(SceneUtil.getFirstSceneList(deviceName), parame, 0);
    }

    public static void resetSecondMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 1);
        saveSettings(SceneUtil.getSecondSceneList(deviceName), parame, 1);
    }

    public static void applySecondMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 1);
        loadSettings(SceneUtil.getSecondSceneList(deviceName), parame, 1);
    }

    public static void resetThirdMode() {
        // Unlike the other modes, the device name here comes from the proxy's device info rather
        // than SceneUtil, so the defaults and the store follow the name the device reports.
        String deviceName = DeviceProxy.getInstance().getDeviceInfo().getDeviceName();
        int[] parame = defaultSettings(deviceName, 2);
        saveSettings(SceneUtil.getThirdSceneList(deviceName), parame, 2);
    }

    public static void applyThirdMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 2);
        loadSettings(SceneUtil.getThirdSceneList(deviceName), parame, 2);
    }

    public static void resetFourthMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 3);
        saveSettings(SceneUtil.getFourthSceneList(deviceName), parame, 3);
    }

    public static void applyFourthMode() {
        String deviceName = SceneUtil.getDeviceName();
        int[] parame = defaultSettings(deviceName, 3);
        loadSettings(SceneUtil.getFourthSceneList(deviceName), parame, 3);
    }

    /**
     * Writes all nine slots and then sends the same row, so afterward the store holds the defaults
     * whatever it held before.
     */
    private static void saveSettings(SharedPreferences preferences, int[] settings, int i) {

        SharedPrefUtils.putInt(preferences, ALAYA_SET_AGC, settings[0]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_REVERBERATION, settings[1]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_GAIN, settings[2]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_ANS, settings[3]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_MONITOR, settings[4]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_MIX, settings[5]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_DEVOCAL, settings[6]);
        SharedPrefUtils.putInt(preferences, ALAYA_SET_CHECK, settings[7]);
        SharedPrefUtils.putInt(preferences, SYS_VOICE, settings[8]);

        EffectCommand mSenceType = resolveSenceType(i, settings[6]);

        // applySettings takes its arguments in a different order from the row: reverb, gain, ANS,
        // monitor, mix, then AGC from slot 0.
        applySettings(settings[1], settings[2], settings[3], settings[4], settings[5], settings[0], mSenceType, settings[8]);
    }

    /**
     * Fills the passed default row in place: each slot is replaced by the value read under its
     * key, with the slot's default passed as the fallback.
     */
    private static void loadSettings(SharedPreferences preferences, int[] settings, int i) {

        settings[1] = SharedPrefUtils.getInt(preferences, ALAYA_SET_REVERBERATION, settings[1]);
        settings[2] = SharedPrefUtils.getInt(preferences, ALAYA_SET_GAIN, settings[2]);
        settings[3] = SharedPrefUtils.getInt(preferences, ALAYA_SET_ANS, settings[3]);
        settings[4] = SharedPrefUtils.getInt(preferences, ALAYA_SET_MONITOR, settings[4]);
        settings[5] = SharedPrefUtils.getInt(preferences, ALAYA_SET_MIX, settings[5]);
        settings[0] = SharedPrefUtils.getInt(preferences, ALAYA_SET_AGC, settings[0]);
        settings[6] = SharedPrefUtils.getInt(preferences, ALAYA_SET_DEVOCAL, settings[6]);
        settings[7] = SharedPrefUtils.getInt(preferences, ALAYA_SET_CHECK, settings[7]);
        settings[8] = SharedPrefUtils.getInt(preferences, SYS_VOICE, settings[8]);

        EffectCommand mSenceType = resolveSenceType(i, settings[6]);

        applySettings(settings[1], settings[2], settings[3], settings[4], settings[5], settings[0], mSenceType, settings[8]);
    }

    /**
     * 读取设备当前场景的参数（mix、音量、降噪、耳返、混响、人声消除）
     */
    public static int[] loadCurrentSettings(String deviceName) {
        String mCurrentSence = SceneUtil.getSceneMode(deviceName);
        int i = 0;
        // The result layout differs from the stored row: 0 mix, 1 current volume, 2 ANS, 3
        // monitor, 4 reverb, 5 left at its initial 0, 6 devocal.
        int[] settings = {DEFAULT_MIX, 30, 2, 0, 20, 0, AppConfig.open};

        // Scene strings other than the second to fourth modes, including unknown ones, keep index
        // 0 and the first list name.
        String senceName = SceneUtil.getFirstListName(deviceName);
        if (mCurrentSence.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            senceName = SceneUtil.getSecondListName(deviceName);
            i = 1;
        } else if (mCurrentSence.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            senceName = SceneUtil.getThirdListName(deviceName);
            i = 2;
        } else if (mCurrentSence.equals(AppConfig.SceneMode.FOURTH_MODE.toString())) {
            senceName = SceneUtil.getFourthListName(deviceName);
            i = 3;
        }
        // The defaults here serve only as fallbacks: parame slots 5, 3, 4, 1 and 6 feed result
        // slots 0, 2, 3, 4 and 6.
        int[] parame = defaultSettings(deviceName, i);
        //获取相关参数的Shared
        SharedPreferences preferences = ApiUtil.getContext().getSharedPreferences(senceName, Context.MODE_PRIVATE);

        settings[0] = SharedPrefUtils.getInt(preferences, ALAYA_SET_MIX, parame[5]);
        // Volume is read live from the device state, not from the preferences.
        settings[1] = DeviceStateChecker.getCurrentVolume();
        settings[2] = SharedPrefUtils.getInt(preferences, ALAYA_SET_ANS, parame[3]);
        settings[3] = SharedPrefUtils.getInt(preferences, ALAYA_SET_MONITOR, parame[4]);
        settings[4] = SharedPrefUtils.getInt(preferences, ALAYA_SET_REVERBERATION, parame[1]);
        settings[6] = SharedPrefUtils.getInt(preferences, ALAYA_SET_DEVOCAL, parame[6]);

        return settings;
    }

    public static int[] loadDeviceSettings() {
        // Resetting first writes the current scene's defaults to its store and sends them, then
        // the values are read back in the seven-slot layout.
        resetMode(SceneUtil.getCurrentSceneMode());
        return loadCurrentSettings(SceneUtil.getDeviceName());
    }

    /**
     * Returns a new array on every call. An unknown device name or an index outside 0..3 gets the
     * base row unchanged. Example: "星河K歌" with index 1 gives {DEFAULT_AGC, 0, 70, 1, 90, close,
     * close, open, 60}.
     */
    public static int[] defaultSettings(String deviceName, int currentSence) {

        //默认参数：AGC、混响、增益、降噪、耳返、mix、人声消除、check、系统音质
        int[] settings1 = {DEFAULT_AGC, 20, 70, 2, 0, DEFAULT_MIX, AppConfig.open, AppConfig.open, 30};

        // Both names share one table: indexes 1 and 3 also close mix, and index 2 is the only
        // scene that leaves devocal open.
        if ("Acme SOLO".equals(deviceName) || "星河K歌".equals(deviceName)) {
            switch (currentSence) {

                case 0: // 普通
                    settings1[1] = 65;
                    settings1[4] = 90;
                    settings1[3] = 1;
                    settings1[6] = AppConfig.close;// 人声消除
                    settings1[8] = 60;//系统音质
                    break;

                case 1: // 原生态
                    settings1[1] = 0; //混响
                    settings1[4] = 90;//耳返
                    settings1[6] = AppConfig.close;// 人声消除
                    settings1[3] = 1;//降噪
                    settings1[5] = AppConfig.close;// mix
                    settings1[8] = 60;//系统音质
                    break;

                case 2:
                    //合唱
                    settings1[1] = 65;
                    settings1[4] = 90;
                    settings1[6] = AppConfig.open;// 人声消除
                    settings1[3] = 1;
                    settings1[8] = 60;  //系统音质
                    break;

                case 3:  // 卡拉OK
                    settings1[1] = 65;
                    settings1[4] = 90;
                    settings1[3] = 1; //降噪
                    settings1[6] = AppConfig.close;// 人声消除
                    settings1[5] = AppConfig.close;// mix
                    settings1[8] = 60;   //系统音质
                    break;
            }
        } else if ("Acme ALAYA Pro".equals(deviceName) || "Acme ALAYA".equals(deviceName)) {
            // This group changes only monitor, ANS and system voice, so reverb stays 20, mix stays
            // DEFAULT_MIX and devocal stays open; for example, either name with index 3 gives
            // {DEFAULT_AGC, 20, 70, 2, 90, DEFAULT_MIX, open, open, 10}.
            switch (currentSence) {

                case 0:
                    settings1[4] = 60;
                    settings1[8] = 30;//ALAYA 系统音质=30
                    settings1[3] = 1;
                    break;

                case 1:
                    settings1[4] = 80;
                    settings1[3] = 1;
                    settings1[8] = 20;//ALAYA 系统音质=20
                    settings1[3] = 1;
                    break;

                case 2:
                    settings1[4] = 90;
                    settings1[8] = 20;//ALAYA 系统音质=20
                    break;

                case 3: // 卡拉OK
                    settings1[4] = 90;
                    settings1[8] = 10;//ALAYA 系统音质=10
                    break;
            }
        } else if ("Acme SMIC".equals(deviceName)) {
            // Gain, mix and devocal keep their base values for every index; index 0 lowers ANS to
            // 1, index 3 raises it to 3, and indexes 1 and 2 keep 2.
            switch (currentSence) {

                case 0:
                    settings1[1] = 45;
                    settings1[4] = 60;
                    settings1[3] = 1;
                    settings1[8] = 50;//SMIC 系统音质=50
                    break;

                case 1:
                    settings1[1] = 55;
                    settings1[4] = 60;
                    settings1[8] = 60;//SMIC 系统音质=60
                    break;

                case 2:
                    settings1[1] = 35;
                    settings1[4] = 55;
                    settings1[8] = 30;//SMIC 系统音质=30
                    break;

                case 3: // 卡拉OK
                    settings1[1] = 0;
                    settings1[4] = 70;
                    settings1[3] = 3;
                    settings1[8] = 0;//SMIC 系统音质=0
                    break;
            }
        }

        return settings1;
    }

    /**
     * Both defaults equal AppConfig.open, and they also seed the base row in defaultSettings and
     * the initial array in loadCurrentSettings.
     */
    public static final int DEFAULT_AGC = AppConfig.open;
    public static final int DEFAULT_MIX = AppConfig.open;

    //阿拉亚设置定义
    private static final String ALAYA_SET_GAIN = "alaya_set_gain";
    /**
     * There is one key per row slot in every scene store; saveSettings, loadSettings and
     * loadCurrentSettings must use the same string for a slot, or reads will not find what was
     * written.
     */
    private static final String ALAYA_SET_AGC = "alaya_set_agc";
    public static final String ALAYA_SET_ANS = "alaya_set_ans";
    public static final String ALAYA_SET_MONITOR = "alaya_set_monitor";
    public static final String ALAYA_SET_MIX = "alaya_set_mix";
    public static final String ALAYA_SET_REVERBERATION = "alaya_set_reverberation";
    private static final String ALAYA_SET_DEVOCAL = "alaya_set_devocal";
    private static final String ALAYA_SET_CHECK = "alaya_set_check";
    public static final String SYS_VOICE = "sys_voice";

    /**
     * Picks the effect command from the scene index and the devocal flag: a flag equal to the OPEN
     * value selects the _OPEN variant and anything else the _CLOSE one. An index outside 0..3
     * returns NORMAL_CLOSE whatever the flag; for example, index 1 with an open flag gives
     * DRY_OPEN.
     */
    public static EffectCommand resolveSenceType(int current, int mVocal) {
        EffectCommand senceType = EffectCommand.NORMAL_CLOSE;
        switch (current) {
            case 0:
                senceType = (SwitchState.OPEN.getValue() == mVocal) ? EffectCommand.NORMAL_OPEN : EffectCommand.NORMAL_CLOSE;
                //普通
                break;
            case 1:
                //原生态
                senceType = (SwitchState.OPEN.getValue() == mVocal) ? EffectCommand.DRY_OPEN : EffectCommand.DRY_CLOSE;
                break;
            case 2:

                //合唱
                senceType = (SwitchState.OPEN.getValue() == mVocal) ? EffectCommand.SING_ALONG_OPEN : EffectCommand.SING_ALONG_CLOSE;
                break;
            case 3:
                //卡拉oK
                senceType = (SwitchState.OPEN.getValue() == mVocal) ? EffectCommand.CANTATA_OPEN : EffectCommand.CANTATA_CLOSE;
                break;
        }

        return senceType;
    }

}
