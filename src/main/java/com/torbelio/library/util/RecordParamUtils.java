/*
 * Holds the recording parameters of a connected audio device as shared static state and pushes
 * them to it through DeviceProxy. loadScene picks a scene type from a device string and rebuilds
 * one seven-slot array per recording mode 0..3. Each array starts from scene defaults, and values
 * kept per device and mode in SharedPreferences are laid over them. resetRecordMode restores a
 * mode's kept reverb and volume, sends its array through applyRecordMode, then sends the mode's
 * effect command; the other setters change single values on the device and keep some of them. The
 * scene type also picks the name, detail and icon resources shown for each mode.
 */
package com.torbelio.library.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torbelio.library.audio.alaya.AlayaSettingsHelper;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.DeviceStateHelper;
import com.torbelio.voice.mobile.support.SceneUtil;
import com.torbelio.voice.mobile.widget.voicemodify.DialogHelper;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.util.Logger;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.sdk.protocol.Protocol.LedMode;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.core.type.VoiceEffect;
import com.xiaomi.maiba.R;

public class RecordParamUtils {

    public static final String TAG = "ParamterUtils";

    /**
     * Picks the default table in buildModeParams and the name, detail and icon arrays: 1, 2 and 3
     * have their own tables, and any other value falls back to the default ones. It starts at 0,
     * so the arrays built at class load use the fallback table.
     */
    public static int sceneType = 0;
    /**
     * Set by every buildModeParams call, true only when sceneType was 0 at that call; while it is
     * true, getModeParams rebuilds before returning.
     */
    private static boolean isChangeParam = false;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    /**
     * Keys of the values each scene keeps in its SceneUtil list, by slot (ANS, monitor, mix), and
     * of its reverb and phone music volume: the keys AlayaSettingsHelper and SceneUtil read.
     */
    private static final String[] KEPT_KEYS = {null, null, AlayaSettingsHelper.ALAYA_SET_ANS, AlayaSettingsHelper.ALAYA_SET_MONITOR, AlayaSettingsHelper.ALAYA_SET_MIX};
    /**
     * Kept per mode: setReverberation writes it under the current recordMode and resetRecordMode
     * reads it back.
     */
    private static final String KEPT_REVERB = AlayaSettingsHelper.ALAYA_SET_REVERBERATION;
    /**
     * Read in resetRecordMode to restore the device's current volume for the chosen mode.
     */
    public static final String KEPT_VOLUME = AlayaSettingsHelper.SYS_VOICE;

    /**
     * Built at class load, after KEPT_KEYS in textual order, because buildModeParams reads that
     * array; declared above it, the loop would see null. sceneType is still 0 at that point, and
     * kept values come from whatever SWRecordService.deviceName holds then.
     */
    public static int[] modeParams0 = buildModeParams(0);
    public static int[] modeParams1 = buildModeParams(1);
    public static int[] modeParams2 = buildModeParams(2);
    public static int[] modeParams3 = buildModeParams(3);

    /**
     * pos is a recording mode 0..3; any other value returns modeParams0 as it stands, without
     * refreshing its reverb slot. The shared array itself is returned, so a caller that writes
     * into it changes the state every later reader sees.
     */
    public static int[] getModeParams(int pos) {
        if (pos == 0) {
            // True only while the last build ran with sceneType 0; rebuilding re-reads the kept
            // ANS, monitor and mix values.
            if (isChangeParam) {
                modeParams0 = buildModeParams(0);
            }
            // Slot 1 is refreshed from the current reverb on every read, so it follows
            // setReverberation and overrides the scene default. Example: reverb 60 gives level 3,
            // while 45 matches no step and gives level 1.
            modeParams0[1] = reverbToLevel(BaseActivity.getReverberValue());//混响
            return modeParams0;
        }
        if (pos == 1) {
            if (isChangeParam) {
                modeParams0 = buildModeParams(1);
            }
            modeParams1[1] = reverbToLevel(BaseActivity.getReverberValue());//混响
            return modeParams1;
        }
        if (pos == 2) {
            if (isChangeParam) {
                modeParams0 = buildModeParams(2);
            }
            modeParams2[1] = reverbToLevel(BaseActivity.getReverberValue());
            return modeParams2;
        }
        if (pos == 3) {
            if (isChangeParam) {
                modeParams0 = buildModeParams(3);
            }
            modeParams3[1] = reverbToLevel(BaseActivity.getReverberValue());
            return modeParams3;
        }
        return modeParams0;
    }

    /**
     * A null or empty content keeps the previous sceneType. sceneType must be set before the
     * rebuild, because buildModeParams reads it. The four arrays are rebuilt either way, from
     * the defaults and the values each scene keeps.
     */
    public static void loadScene(String content) {
        if (!TextUtils.isEmpty(content)) {
            sceneType = DialogHelper.getDeviceType(content);
        }
        modeParams0 = buildModeParams(0);
        modeParams1 = buildModeParams(1);
        modeParams2 = buildModeParams(2);
        modeParams3 = buildModeParams(3);
    }

    /**
     * type is a kept slot, 2..4; the value is kept for the scene of this device across restarts.
     */
    public static void setModeParam(int pos, int type, int value) {
        // Goes through getModeParams so the shared array for that mode is the one changed.
        int[] params = getModeParams(pos);
        params[type] = value;
        // Stored in the kept values of mode pos for the current device, so the next
        // buildModeParams for that mode lays it over the defaults.
        SharedPrefUtils.putInt(keptValues(pos), KEPT_KEYS[type], value);
    }

    /**
     * One SharedPreferences per device name and mode, from SceneUtil; every kept value in this
     * class is read and written through it, keyed by SWRecordService.deviceName at the time of the
     * call.
     */
    public static SharedPreferences keptValues(int mode) {
        return SceneUtil.getSceneList(SWRecordService.deviceName, mode);
    }


    public static void setNoiseCancel(boolean isON) {
        final SwitchState state = isON ? SwitchState.OPEN : SwitchState.CLOSE;
        DeviceProxy.getInstance().setEnabled(state);
    }


    public static void setMonitor(int value) {
        Logger.e(TAG, "setMonitor:" + value);
        // Clamped to 0..100 before sending, while the log shows the raw value; unlike reverb,
        // monitor is not kept here.
        DeviceProxy.getInstance().setMonitor(clampPercent(value));
    }

    public static void setReverberation(int value) {
        Logger.e(TAG, "setReverberation:" + value);
        // The clamped value goes to three places: BaseActivity, the kept values of the current
        // recordMode, and the device. Example: 130 becomes 100 in all three, and -5 becomes 0.
        BaseActivity.setReverberValue(clampPercent(value));
        SharedPrefUtils.putInt(keptValues(recordMode), KEPT_REVERB, clampPercent(value));
        DeviceProxy.getInstance().setReverb(clampPercent(value));
    }

    public static void setAnsLevel(NoiseSuppressUtils level) {
        // A null level is ignored, so the device keeps its current suppression.
        if (level == null)
            return;

        Logger.e(TAG, "setAnsLevel:" + level.toString());

        DeviceProxy.getInstance().setNoiseSuppression(level);
    }

    /**
     * Read once from DeviceStateHelper at class load; after that only setLightState changes it. It
     * indexes lightNames, so it must stay in 0..2.
     */
    public static int lightState = DeviceStateHelper.getLightSetting();
    public static final int ON_STATE = 1;
    public static final int DEFAULT_REVERB_LEVEL = 2;
    public static final int DEFAULT_ANS_LEVEL = 1;
    public static final int OFF_STATE = 0;
    public static final int NONE_STATE = 0;

    public static final int DEFAULT_THRESHOLD = 90;
    public static final int LIGHT_TWINKLE_ID = 1;
    public static final int DEVOCAL_SNP_ID = 1;

    public static void setLightState(int state) {
        Logger.e(TAG, "setLightState:" + state);
        lightState = state;
        DeviceStateHelper.saveLightSetting(state);
        // Starts as TWINKLE, so an unknown state still sends a valid LED mode, while the state
        // itself is stored and saved unchanged.
        LedMode lightMode = LedMode.TWINKLE;
        switch (state) {
            case 0:
                lightMode = LedMode.TWINKLE;
                break;
            case 1:
                lightMode = LedMode.BREATHING;
                break;
            case 2:
                lightMode = LedMode.CLOSE;
                break;
            default:
                break;
        }

        DeviceProxy.getInstance().setLedMode(lightMode);
    }

    /**
     * Indexes devocalNames in getDevocalName, so only 0 and 1 are valid.
     */
    public static int devocalAutoType = 0;

    public static final String DEVOCAL_AUTO_TYPE_KEY = "devocalautotype";

    public static void setDevocalAutoType(int state) {
        Logger.e(TAG, "setDevocalAutoType:" + state);
        devocalAutoType = state;

        // Only 0 turns auto check on and keeps true; every other value turns it off and keeps
        // false, under DEVOCAL_AUTO_TYPE_KEY in the default preferences.
        if (state == 0) {
            setAutoCheck(true);
            SharedPrefUtils.putBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()),
                    RecordParamUtils.DEVOCAL_AUTO_TYPE_KEY, true);

        } else {
            setAutoCheck(false);
            SharedPrefUtils.putBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()),
                    RecordParamUtils.DEVOCAL_AUTO_TYPE_KEY, false);

        }
    }

    public static boolean devocalEnabled = true;
    public static boolean autoCheckEnabled = true;


    public static void setAutoCheck(boolean isON) {
        Logger.e(TAG, "setAutoCheck:" + isON);
        autoCheckEnabled = isON;
        SwitchState state = isON ? SwitchState.OPEN : SwitchState.CLOSE;
        DeviceProxy.getInstance().setAutoCheck(state);
    }


    public static void setDevocal(boolean isON) {
        Logger.e(TAG, "setDevocal:" + isON);
        devocalEnabled = isON;
        // Resends the effect command for the current recordMode and scene.
        applyCurrentModeDevice();
    }

    /*
     * 录音重置当前参数
     * */
    public static int recordMode = 0;

    public static void resetRecordMode(int tempModeItem) {
        // Kept values are looked up by device name, so without one nothing is changed, recordMode
        // included.
        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
            return;
        }
        Logger.e(TAG, "resetRecordModeParamter:" + tempModeItem);
        // Set first: setReverberation later keeps reverb under this mode, and
        // applyCurrentModeDevice maps it to an effect command.
        recordMode = tempModeItem;
        // The scene's kept reverb and music volume come back with it.
        BaseActivity.setReverberValue(SharedPrefUtils.getInt(keptValues(tempModeItem), KEPT_REVERB, BaseActivity.getReverberValue()));
        DeviceStateChecker.setCurrentVolume(SharedPrefUtils.getInt(keptValues(tempModeItem), KEPT_VOLUME, DeviceStateChecker.getCurrentVolume()));
        // Must follow the reverb restore, because getModeParams derives slot 1 from the reverb
        // just set. Example: a kept reverb of 30 gives level 2, which levelToReverb turns back
        // into 30 for the device.
        int[] params = getModeParams(tempModeItem);
        // Only slots 0..4 reach the device, and slot 1 is a level that is converted back to a
        // reverb value. A reverb other than 30, 60 or 100 ends as 0 after the round trip: 45
        // becomes level 1 and then 0.
        applyRecordMode(params[0], levelToReverb(params[1]), params[2], params[3], params[4]);
        applyCurrentModeDevice();
    }

    public static int voiceModifyMode = 0;

    public static void resetVoiceModify(int mode) {
        Logger.e(TAG, "resetVoiceModifyParamter:" + mode);
        voiceModifyMode = mode;

        // Modes 1 and 2 are swapped before use, while voiceModifyMode keeps the value as passed.
        // Example: mode 1 stores 1 but sets effect 2; 0 and values above 2 pass unchanged.
        if (mode == 1)
            mode = 2;
        else if (mode == 2)
            mode = 1;

        BaseActivity.setEffectParam(mode);
        DeviceProxy.getInstance().setChannelLevel(VoiceEffect.fromValue(mode), 0);
    }


    /**
     * Synchronized so two callers cannot interleave their five device calls. The switch and
     * noise-cancel slots are on only when they equal SwitchState.OPEN's value; any other number
     * means CLOSE.
     */
    private static synchronized void applyRecordMode(int switchNoiseState, int reverb, int ansLevel, int monitor, int noiseCancel) {
        DeviceProxy device = DeviceProxy.getInstance();

        device.setSwitchState(SwitchState.OPEN.getValue() == switchNoiseState
                ? SwitchState.OPEN
                : SwitchState.CLOSE);
        device.setMonitor(monitor);
        device.setReverb(reverb);
        device.setNoiseSuppression(NoiseSuppressUtils.fromValue(ansLevel));
        device.setEnabled(SwitchState.OPEN.getValue() == noiseCancel
                ? SwitchState.OPEN
                : SwitchState.CLOSE);
    }


    /**
     * Only scene type 1 maps recordMode to a command: 0 to 3 pick NORMAL_CLOSE, DRY_CLOSE,
     * SING_ALONG_OPEN and CANTATA_CLOSE, and any other mode stays NORMAL_CLOSE. Every other scene
     * type sends NORMAL_OPEN.
     */
    public static void applyCurrentModeDevice() {
        if (sceneType == 1) {
            EffectCommand devMode = EffectCommand.NORMAL_CLOSE;
            switch (recordMode) {
                case 0:
                    devMode = EffectCommand.NORMAL_CLOSE;
                    break;
                case 1:
                    devMode = EffectCommand.DRY_CLOSE;
                    break;
                case 2:
                    devMode = EffectCommand.SING_ALONG_OPEN;
                    break;
                case 3:
                    devMode = EffectCommand.CANTATA_CLOSE;
                    break;
            }
            DeviceProxy.getInstance().sendEffectCommand(devMode);
        } else {
            DeviceProxy.getInstance().sendEffectCommand(EffectCommand.NORMAL_OPEN);
        }
    }

    public static void resetModeDelayed() {
        // After 1000 ms on ApiUtil's handler, recordMode goes back to 0 and only the effect
        // command is resent; the mode's parameters and reverb are not reapplied.
        ApiUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordParamUtils.recordMode = 0;
                applyCurrentModeDevice();
            }
        }, 1000);
    }

    /**
     * Indexed by lightState, in the order setLightState maps 0..2.
     */
    public static final int[] lightNames = {R.string.str_light_twinkle, R.string.str_light_breathing, R.string.str_light_close};
    /**
     * Indexed by devocalAutoType, so 0 and 1 are the only valid positions.
     */
    public static final int[] devocalNames = {R.string.str_devocal_snp, R.string.str_devocal_shake};


    /**
     * Only levels 1 and 2 are named; reverbToLevel and levelToReverb use 3 and 4 as literals.
     */
    private static final int REVERB_LEVEL_LOW = 1;
    private static final int REVERB_LEVEL_HIGH = 2;

    //根据场景类型初始化各模式对应的参数
    public static int[] buildModeParams(int mode) {
        // Records whether this build ran with scene 0, which getModeParams checks to decide
        // whether to rebuild on read.
        if (sceneType == 0) {
            isChangeParam = true;
        } else {
            isChangeParam = false;
        }
        //前五项依次传给 applyRecordMode
        int[] params = new int[]{1, DEFAULT_REVERB_LEVEL, DEFAULT_ANS_LEVEL, DEFAULT_THRESHOLD, 1, 0, 1};
        // The defaults {1, 2, 1, 90, 1, 0, 1} are adjusted per scene and mode. Example: scene 3,
        // mode 1 gives {1, 2, 2, 60, 1, 0, 1} before kept values are laid over it.
        if (sceneType == 1) {
            switch (mode) {
                case 0:
                    // Scene 1 takes slot 1 from the current reverb in every mode instead of a
                    // fixed level.
                    params[1] = reverbToLevel(BaseActivity.getReverberValue());
                    break;
                case 1:
                    params[1] = reverbToLevel(BaseActivity.getReverberValue());
                    params[4] = 0;
                    params[5] = 0;
                    break;
                case 2:
                    params[1] = reverbToLevel(BaseActivity.getReverberValue());
                    params[5] = 1;
                    break;
                case 3:
                    params[1] = reverbToLevel(BaseActivity.getReverberValue());
                    params[4] = 0;
                    break;
            }
        } else if (sceneType == 3) {
            switch (mode) {
                case 0:
                    // Fixed reverb levels here last only until getModeParams overwrites slot 1
                    // from the current reverb.
                    params[1] = 1;
                    params[3] = 60;
                    break;
                case 1:
                    params[1] = 2;
                    params[2] = 2;
                    params[3] = 60;
                    params[5] = 0;
                    break;
                case 2:
                    params[1] = 1;
                    params[2] = 2;
                    params[3] = 55;
                    break;
                case 3:
                    params[2] = 3;
                    params[3] = 70;
                    params[1] = 0;
                    break;
            }
        } else if (sceneType == 2) {
            switch (mode) {
                case 0:
                    params[3] = 60;
                    break;
                case 1:
                    params[3] = 80;
                    break;
                case 2:
                    params[2] = 2;
                    params[3] = 90;
                    break;
                case 3:
                    params[2] = 2;
                    params[3] = 90;
                    break;
            }
        } else {
            // Any other scene, 0 included, changes only slots 4 and 5, and mode 0 keeps all
            // defaults.
            switch (mode) {
                case 1:
                    params[4] = 0;
                    params[5] = 0;
                    break;
                case 2:
                    params[5] = 1;
                    break;
                case 3:
                    params[4] = 0;
                    break;

            }
        }

        // Starts at 2 because the first two keys are null. Kept ANS, monitor and mix values win
        // over the scene defaults, which stay only where nothing is kept. Example: a kept monitor
        // of 75 replaces the 60 of scene 3, mode 1.
        for (int i = 2; i < KEPT_KEYS.length; i++) {
            params[i] = SharedPrefUtils.getInt(keptValues(mode), KEPT_KEYS[i], params[i]);
        }

        return params;

    }


    private static int[] modeIconsDefault = new int[]{R.drawable.selector_record_mode_first,
            R.drawable.selector_record_mode_second, R.drawable.selector_record_mode_third, R.drawable.selector_record_mode_fourth,
    };

    private static int[] modeIconsInstrument = new int[]{R.drawable.selector_record_mode_first,
            R.drawable.selector_record_mode_instrument, R.drawable.selector_record_mode_read, R.drawable.selector_record_mode_interview,
    };

    private static int[] modeIconsSing = new int[]{R.drawable.selector_record_mode_first,
            R.drawable.selector_record_mode_sing, R.drawable.selector_record_mode_read, R.drawable.selector_record_mode_asmr
    };

    private static int[] name_default = new int[]{R.string.str_sence_normal,
            R.string.str_sence_dry, R.string.str_sence_sing_along, R.string.str_sence_cantata
    };

    private static int[] name_instrument = new int[]{R.string.str_sence_normal,
            R.string.str_sence_instruments, R.string.str_sence_read, R.string.str_sence_interview
    };

    private static int[] name_sing = new int[]{R.string.str_sence_normal,
            R.string.str_sence_sing, R.string.str_sence_reading, R.string.str_sence_asmr
    };

    private static int[] detail_default = new int[]{R.string.str_sence_normal_deteils,
            R.string.str_sence_dry_details, R.string.str_sence_sing_along_details, R.string.str_sence_cantata_details
    };
    private static int[] detail_instrument = new int[]{R.string.str_sence_normal_deteils,
            R.string.str_sence_instruments_detail, R.string.str_sence_read_detail, R.string.str_sence_interview_detail
    };
    private static int[] detail_sing = new int[]{R.string.str_sence_normal_deteils,
            R.string.str_sence_sing_detail, R.string.str_sence_reading_detail, R.string.str_sence_asmr_detail
    };


    /**
     * 获取 模式名字
     */
    public static int getSceneName(int pos) {
        // pos must be 0..3; scene 1 and any unknown scene share the default names.
        if (sceneType == 1) {
            return name_default[pos];
        } else if (sceneType == 3) {
            return name_sing[pos];
        } else if (sceneType == 2) {
            return name_instrument[pos];
        }
        return name_default[pos];
    }


    /**
     * 获取模式详情
     */
    public static int getSceneDetail(int pos) {
        // Same scene choice and pos range as getSceneName, over the detail arrays.
        if (sceneType == 1) {
            return detail_default[pos];
        } else if (sceneType == 3) {
            return detail_sing[pos];
        } else if (sceneType == 2) {
            return detail_instrument[pos];
        }
        return detail_default[pos];
    }


    /**
     * 获取模式图标
     */
    public static int getModeIcon(int pos) {
        // Same scene choice and pos range as getSceneName, over the icon arrays.
        if (sceneType == 1) {
            return modeIconsDefault[pos];
        } else if (sceneType == 3) {
            return modeIconsSing[pos];
        } else if (sceneType == 2) {
            return modeIconsInstrument[pos];
        }
        return modeIconsDefault[pos];

    }

    /*
     * 将数值限制到[0,100]之间
     * */
    private static int clampPercent(int value) {
        if (value > 100) {
            value = 100;
        } else if (value < 0) {
            value = 0;
        }
        return value;
    }

    /*
     * 将混响值转换成对应等级
     * */
    public static int reverbToLevel(int reverb) {
        // Only 30, 60 and 100 map to levels 2, 3 and 4; every other value, 0 included, gives level
        // 1.
        return reverb == 30 ? REVERB_LEVEL_HIGH
                : reverb == 60 ? 3
                : reverb == 100 ? 4
                : REVERB_LEVEL_LOW;

    }

    /*
     * 将等级转换成对应混响值
     * */
    public static int levelToReverb(int level) {
        // Inverse of reverbToLevel for levels 1..4; any other level, such as 0, gives 100.
        return level == REVERB_LEVEL_LOW ? 0
                : level == REVERB_LEVEL_HIGH ? 30
                : level == 3 ? 60
                : 100;

    }


    public static int getLightName() {

        return lightNames[lightState];
    }


    public static int getDevocalName() {
        return devocalNames[devocalAutoType];
    }

}
