/*
 * Shared constants: the audio format used for recording and the wave display (44100 Hz, two
 * channels), the broadcast action strings the base activity filters on, and intent extra keys such
 * as the device-name key read from those broadcasts.
 */
package com.solvifen;

/**
 * 应用常量
 */
public class AppConstants {
    /**
     * 名字
     */
    public static final String MIC_DEVICE_NAME = "MicDevice";

    /**
     * 采样率
     */
    public static final int SAMPLE_RATE = 44100;

    /**
     * 单双声道
     */
    public static final int CHANNEL_COUNT = 2;

    public static class ActionNames {
        public static final String ACTION_COMMAND_RECORD = "action_command_bulet_alaya";
        public static final String ACTION_MODIFY_DEVICE = "action_modify_device_alaya";
        public static final String ACTION_PRESS_HOME = "action_press_home_alaya";
        public static final String ACTION_VOLUME_MODIFY = "action_volume_modify_alaya";
        public static final String ACTION_BATTERY_MODIFY = "action_battery_modify_alaya";
        public static final String ACTION_USABLE_SPACE = "ACTION_USABLE_SPACE_ALAYA";
    }

    public static class ExtraKeys {
        public static final String KEY_BASIC = "key_basic";
        public static final String KEY_URL = "key_url";
        public static final String KEY_OBJ = "key_obj";
        public static final String KEY_DEVICE_NAME = "device_name";
        public static final String KEY_CONNECT_STATE = "connect_state";
        public static final String KEY_AUTO_RECORD = "auto_record";
    }
}
