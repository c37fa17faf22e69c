/*
 * Defines the wire codes for the device protocol as nested enums, each constant carrying an int
 * code that getCode returns. Some enums also decode in the other direction through fromCode
 * switches, and these differ on unknown input: ButtonEvent and DeviceType fall back to a default
 * constant, while SpeakerParam, MicParam and MessageType return null. Codes are often not equal to
 * ordinals, as in FeatureId's skipped code 4 or MessageType's 0x104 placed beside 4 and 5, so code
 * values must always be read through getCode or decoded by explicit cases.
 */
package com.solvifen.swiss.sdk.protocol;

/**
 * Holds no fields or methods of its own; each nested enum is reached as Protocol.Name.
 */
public class Protocol{

    /**
     * 音频流播放或传输状态
     */
    public static enum StreamState{
        /**
         * Codes start at 0x80 rather than 0, and no fromCode exists, so only the constant-to-code
         * mapping is available.
         */
        START(0x80), STREAMING(0x81), END(0x82); //开始， 传输中， 停止

        /**
         * Set once by the constructor; every enum in this class uses the same private code field
         * with a getCode accessor.
         */
        private int code;

        private StreamState(int code) {
            this.code = code;
        }

        /**
         * Returns the wire value, e.g. STREAMING gives 0x81, which is 129.
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * 状态上报消息类型
     */
    public static enum ReportType{
        /**
         * Codes jump from 2 to 0x20 and 0x30, so ordinal cannot stand in for getCode: A2DP_STATUS
         * has ordinal 3 but code 0x20, which is 32.
         */
        STREAM_STATUS(0), RSSI(1), BAT_LEVEL(2), A2DP_STATUS(0x20), NTP_LOCAL_TIME(0x30); //音频状态， 信号强度， 电池电量

        private int code;

        private ReportType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static enum   AppState{
        /**
         * Codes 0 to 2 happen to match ordinals, but getCode remains the value to send.
         */
        UNSPECIFIED(0), FOREGROUND(1), BACKGROUND(2); //应用没有设置状态， 应用在前台， 应用在后台

        private int code;

        private AppState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 按键事件
     */
    public static enum ButtonEvent{
        /**
         * Codes 0 to 19 follow declaration order, so each code equals its ordinal; a new constant
         * needs both a code and a matching fromCode case.
         */
        POWER_BUTTON(0), RECORD_BUTTON(1), PLAY_PAUSE_BUTTON(2), VOLUME_UP_BUTTON(3),
        VOLUME_DOWN_BUTTON(4), FORWARD_BUTTON(5), BACKWARD_BUTTON(6), JACK_3PIN_INSERT(7),
        JACK_CTIA_INSERT(8), JACK_OMTP_INSERT(9), JACK_UNPLUGGED(10), EXT_KMIKE_PLUGGED(11),
        EXT_KMIKE_UNPLUGGED(12), BUTTON_PRESSED(13), BUTTON_RELEASE(14), MFB_SINGLE_PRESS(15),
        MFB_DOUBLE_PRESS(16), MFB_LONG_PRESS(17), MFB_VLONG_PRESS(18), MFB_VVLONG_PRESS(19);

        private int code;

        private ButtonEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Decodes by explicit cases; a code outside 0 to 19 does not fail but returns
         * POWER_BUTTON, so fromCode(25) gives the same constant as fromCode(0).
         */
        public static ButtonEvent fromCode(int code) {
            switch(code) {
                case 0:
                    return POWER_BUTTON;
                case 1:
                    return RECORD_BUTTON;
                case 2:
                    return PLAY_PAUSE_BUTTON;
                case 3:
                    return VOLUME_UP_BUTTON;
                case 4:
                    return VOLUME_DOWN_BUTTON;
                case 5:
                    return FORWARD_BUTTON;
                case 6:
                    return BACKWARD_BUTTON;
                case 7:
                    return JACK_3PIN_INSERT;
                case 8:
                    return JACK_CTIA_INSERT;
                case 9:
                    return JACK_OMTP_INSERT;
                case 10:
                    return JACK_UNPLUGGED;
                case 11:
                    return EXT_KMIKE_PLUGGED;
                case 12:
                    return EXT_KMIKE_UNPLUGGED;
                case 13:
                    return BUTTON_PRESSED;
                case 14:
                    return BUTTON_RELEASE;
                case 15:
                    return MFB_SINGLE_PRESS;
                case 16:
                    return MFB_DOUBLE_PRESS;
                case 17:
                    return MFB_LONG_PRESS;
                case 18:
                    return MFB_VLONG_PRESS;
                case 19:
                    return MFB_VVLONG_PRESS;
                default:
                    return POWER_BUTTON;
            }
        }
    }

    /**
     * 设备的类型码
     */
    public static enum DeviceType {
        /**
         * Codes come in groups: 0 and 1, then 0x10, 0x20, 0x30 to 0x33, and 0x40 to 0x41, so they
         * are far from the ordinals 0 to 9.
         */
        ALAYA_SILVER(0), ALAYA_PRO(1), S_MIC(0x10),

        K_MIC(0x20), K_HEADSET(0x30), K_SOLO(0x31), MI_SOLO(0x32), XIAO_MAN(0x33),

        M_MIKE(0x40), DIVINA(0x41);

        /**
         * The initializer is always overwritten by the constructor; this enum has no getCode, and
         * fromCode matches literal cases rather than reading this field.
         */
        private int code = 0;

        private DeviceType(int code) {
            this.code = code;
        }

        /**
         * Maps a type code to its constant; any unrecognized code returns ALAYA_SILVER instead of
         * null, e.g. fromCode(0x34) yields ALAYA_SILVER, exactly as fromCode(0) does, so
         * DeviceNames always gets a constant back.
         */
        public static DeviceType fromCode(int code) {
            switch(code) {
                case 0:
                    return ALAYA_SILVER;
                case 0x1:
                    return ALAYA_PRO;
                case 0x10:
                    return S_MIC;
                case 0x20:
                    return K_MIC;
                case 0x30:
                    return K_HEADSET;
                case 0x31:
                    return K_SOLO;
                case 0x32:
                    return MI_SOLO;
                case 0x33:
                    return XIAO_MAN;
                case 0x40:
                    return M_MIKE;
                case 0x41:
                    return DIVINA;
                default:
                    return ALAYA_SILVER;
            }
        }
    }

    /**
     * 指示灯模式
     */
    public static enum LedMode{
        /**
         * Codes 0 to 3 match ordinals; there is no fromCode for this enum.
         */
        INVALID(0), CLOSE(1), TWINKLE(2), BREATHING(3);

        private int code;

        private LedMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 扩展特色
     */
    public static enum FeatureId{
        /**
         * No constant has code 4: LOW_CUT is 3 and EVENT_INDICATOR is 5, so from EVENT_INDICATOR
         * on, each code is one more than its ordinal, e.g. VOICE_PROMPT has ordinal 9 but code 10.
         */
        LED_PATTERN(0), SPORTS_SAFE(1), APP_LAUNCH_PROMOTE(2), LOW_CUT(3),
        EVENT_INDICATOR(5), APP_WORKSTATE(6), SINGLE_PRESS_QUICKSET(7), DOUBLE_PRESS_QUICKSET(8),
        UE_OP_RELAY(9), VOICE_PROMPT(10);

        private int code;

        private FeatureId(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * DSP混响效果参数
     */
    public static enum DspParam {
        /**
         * Codes 0 to 6 follow declaration order; the enum offers only the constant-to-code
         * mapping, with no fromCode.
         */
        REVB_TYPE(0), REVB_RATIO(1), MUSIC_MIXER(2), MUSIC_BACKOFF(3), MUSIC_DEVOCAL(4),
        DSP_SIGFLOW_BITMAP(5), SOUND_EFFECT(6);

        private int code;

        private DspParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 降噪模块
     */
    public static enum NoiseParam {
        /**
         * ANS_ON_OFF and ANS_LEVEL carry codes 0 and 1; like DspParam and AgcParam, this enum has
         * no decoder.
         */
        ANS_ON_OFF(0), ANS_LEVEL(1);

        private int code;

        private NoiseParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 自动增益
     */
    public static enum AgcParam {
        /**
         * Codes 0 to 2 match ordinals.
         */
        AGC_ON_OFF(0), ATTACK(1), DECAY(2);

        private int code;

        private AgcParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 监听
     */
    public static enum MonitorChannel {
        /**
         * MONITOR_BOTH_CHANNEL takes code 2, right after the single-channel codes 0 and 1.
         */
        MONITOR_LEFT_CHANNEL(0), MONITOR_RIGHT_CHANNEL(1), MONITOR_BOTH_CHANNEL(2);

        private int code;

        private MonitorChannel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Speaker(Reciever)通道参数
     */
    public static enum SpeakerParam {
        /**
         * Codes run 0 to 19 in order: three volume codes, SYS_PRESET_EQ at 3, USER_DEFINE_MASTER_G
         * at 4, then five bands of three codes each in F, G, Q order. Band n's F code is therefore
         * 5 + 3*(n-1), e.g. band 4's F code is 14 and its Q code is 16.
         */
        SPK_VOLUME_LEFT_CHANNEL(0), SPK_VOLUME_RIGHT_CHANNEL(1), SPK_VOLUME_BOTH_CHANNEL(2),
        SYS_PRESET_EQ(3), USER_DEFINE_MASTER_G(4), USER_DEF_F_BAND1(5), USER_DEF_G_BAND1(6),
        USER_DEF_Q_BAND1(7), USER_DEF_F_BAND2(8), USER_DEF_G_BAND2(9), USER_DEF_Q_BAND2(10),
        USER_DEF_F_BAND3(11), USER_DEF_G_BAND3(12), USER_DEF_Q_BAND3(13), USER_DEF_F_BAND4(14),
        USER_DEF_G_BAND4(15), USER_DEF_Q_BAND4(16), USER_DEF_F_BAND5(17), USER_DEF_G_BAND5(18),
        USER_DEF_Q_BAND5(19);

        private int code;

        private SpeakerParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Inverse of getCode for codes 0 to 19; unlike ButtonEvent and DeviceType, anything else
         * returns null, e.g. fromCode(20), so check the result before use.
         */
        public static SpeakerParam fromCode(int code) {
            switch(code) {
                case 0:
                    return SPK_VOLUME_LEFT_CHANNEL;
                case 1:
                    return SPK_VOLUME_RIGHT_CHANNEL;
                case 2:
                    return SPK_VOLUME_BOTH_CHANNEL;
                case 3:
                    return SYS_PRESET_EQ;
                case 4:
                    return USER_DEFINE_MASTER_G;
                case 5:
                    return USER_DEF_F_BAND1;
                case 6:
                    return USER_DEF_G_BAND1;
                case 7:
                    return USER_DEF_Q_BAND1;
                case 8:
                    return USER_DEF_F_BAND2;
                case 9:
                    return USER_DEF_G_BAND2;
                case 10:
                    return USER_DEF_Q_BAND2;
                case 11:
                    return USER_DEF_F_BAND3;
                case 12:
                    return USER_DEF_G_BAND3;
                case 13:
                    return USER_DEF_Q_BAND3;
                case 14:
                    return USER_DEF_F_BAND4;
                case 15:
                    return USER_DEF_G_BAND4;
                case 16:
                    return USER_DEF_Q_BAND4;
                case 17:
                    return USER_DEF_F_BAND5;
                case 18:
                    return USER_DEF_G_BAND5;
                case 19:
                    return USER_DEF_Q_BAND5;
                default:
                    return null;
            }
        }
    }

    /**
     * Mic(Micr)通道参数
     */
    public static enum MicParam {
        /**
         * Same layout as SpeakerParam for codes 0 to 19, with USR_ names, plus
         * MIC_SPK_ACTIVEBITMAP at 49; this SYS_PRESET_EQ is a different constant from
         * SpeakerParam's, though both use code 3.
         */
        MIC_LEFT_CHANNEL_G(0), MIC_RIGHT_CHANNEL_G(1), MIC_BOTH_CHANNEL_G(2), SYS_PRESET_EQ(3),
        USR_DEFINE_MASTER_G(4), USR_DEF_F_BAND1(5), USR_DEF_G_BAND1(6), USR_DEF_Q_BAND1(7),
        USR_DEF_F_BAND2(8), USR_DEF_G_BAND2(9), USR_DEF_Q_BAND2(10), USR_DEF_F_BAND3(11),
        USR_DEF_G_BAND3(12), USR_DEF_Q_BAND3(13), USR_DEF_F_BAND4(14), USR_DEF_G_BAND4(15),
        USR_DEF_Q_BAND4(16), USR_DEF_F_BAND5(17), USR_DEF_G_BAND5(18), USR_DEF_Q_BAND5(19),
        MIC_SPK_ACTIVEBITMAP(49);

        private int code;

        private MicParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Decodes codes 0 to 19 and 49; codes 20 to 48 and any other value return null, e.g.
         * fromCode(30) is null.
         */
        public static MicParam fromCode(int code) {
            switch(code) {
                case 0:
                    return MIC_LEFT_CHANNEL_G;
                case 1:
                    return MIC_RIGHT_CHANNEL_G;
                case 2:
                    return MIC_BOTH_CHANNEL_G;
                case 3:
                    return SYS_PRESET_EQ;
                case 4:
                    return USR_DEFINE_MASTER_G;
                case 5:
                    return USR_DEF_F_BAND1;
                case 6:
                    return USR_DEF_G_BAND1;
                case 7:
                    return USR_DEF_Q_BAND1;
                case 8:
                    return USR_DEF_F_BAND2;
                case 9:
                    return USR_DEF_G_BAND2;
                case 10:
                    return USR_DEF_Q_BAND2;
                case 11:
                    return USR_DEF_F_BAND3;
                case 12:
                    return USR_DEF_G_BAND3;
                case 13:
                    return USR_DEF_Q_BAND3;
                case 14:
                    return USR_DEF_F_BAND4;
                case 15:
                    return USR_DEF_G_BAND4;
                case 16:
                    return USR_DEF_Q_BAND4;
                case 17:
                    return USR_DEF_F_BAND5;
                case 18:
                    return USR_DEF_G_BAND5;
                case 19:
                    return USR_DEF_Q_BAND5;
                case 49:
                    return MIC_SPK_ACTIVEBITMAP;
                default:
                    return null;
            }
        }
    }

    /**
     * 蓝牙编解码器插件选择
     */
    public static enum CodecPlugin {
        /**
         * Codes 0 to 5 follow declaration order; no decoder is provided.
         */
        CODEC_PLUGIN_CELT(0), CODEC_PLUGIN_CO_SBC(1), CODEC_PLUGIN_CO_CELT(2),
        CODEC_PLUGIN_SBC(3), CODEC_PLUGIN_CO_QCELT(4), CODEC_PLUGIN_CO_KQCELT(5);

        private int code;

        private CodecPlugin(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * OTA升级类型
     */
    public static enum OtaType {
        /**
         * Two OTA targets with codes 0 and 1.
         */
        BLUETOOTH_OTA(0), CS_DSP_OTA(1);

        private int code;

        private OtaType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * message type
     */
    public static enum MessageType {
        /**
         * Most codes run from 0 to 0x18 in declaration order, but AUDIO_STREAM_VER sits between
         * AUDIO_STREAM (4) and AUDIO_END (5) with code 0x104, which is 260. From there on, code
         * and ordinal differ, e.g. AUDIO_END has ordinal 6 but code 5.
         */
        DFU_BEGIN(0), DFU_DATA(1), DFU_END(2), AUDIO_BEGIN(3), AUDIO_STREAM(4),
        AUDIO_STREAM_VER(0x104), AUDIO_END(5), CUR_VERSION(6), MEDIA_INFO(7),
        BUTTON_PRESSED(8), STATUS_INFO(9), STATUS_ERROR(10), EXTEND_STATUS(11),
        MIC_PARAM(12), SPK_PARAM(13), MONITOR(14), AGC_PARAM(0x0F),
        ANS_PARAM(0x10), EFFECT_PARAM(0x11), EXTEND_PARAMTERS(0x12),

        NTP_SYNC(0x14), NTP_DELAY_REQ(0x15), NTP_DELAY_RESP(0x16), NTP_DELAY_RESP_FINAL(0x17),
        /**
         * Code 0x13 is not assigned, and the serial-number authentication codes jump to 0x20
         * through 0x22.
         */
        PANIC_REPORT(0X18), SN_AUTH_CHALLENGE(0x20), SN_AUTH_RESPONSE(0x21), SN_AUTH_REPORT(0x22);

        private int code = 0;

        private MessageType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Decodes by explicit cases, since codes are neither contiguous nor in ordinal order. A
         * code read as a single unsigned byte can never equal 0x104, so AUDIO_STREAM_VER is only
         * returned when the wider value is passed. Unknown codes, e.g. 0x13 or 0x19, return null.
         */
        public static MessageType fromCode(int code) {
            switch(code) {
                case 0:
                    return DFU_BEGIN;
                case 1:
                    return DFU_DATA;
                case 2:
                    return DFU_END;
                case 3:
                    return AUDIO_BEGIN;
                case 4:
                    return AUDIO_STREAM;
                case 0x104:
                    return AUDIO_STREAM_VER;
                case 5:
                    return AUDIO_END;
                case 6:
                    return CUR_VERSION;
                case 7:
                    return MEDIA_INFO;
                case 8:
                    return BUTTON_PRESSED;
                case 9:
                    return STATUS_INFO;
                case 10:
                    return STATUS_ERROR;
                case 11:
                    return EXTEND_STATUS;
                case 12:
                    return MIC_PARAM;
                case 13:
                    return SPK_PARAM;
                case 14:
                    return MONITOR;
                case 0x0F:
                    return AGC_PARAM;
                case 0x10:
                    return ANS_PARAM;
                case 0x11:
                    return EFFECT_PARAM;
                case 0x12:
                    return EXTEND_PARAMTERS;
                case 0x14:
                    return NTP_SYNC;
                case 0x15:
                    return NTP_DELAY_REQ;
                case 0x16:
                    return NTP_DELAY_RESP;
                case 0x17:
                    return NTP_DELAY_RESP_FINAL;
                case 0x18:
                    return PANIC_REPORT;
                case 0x20:
                    return SN_AUTH_CHALLENGE;
                case 0x21:
                    return SN_AUTH_RESPONSE;
                case 0x22:
                    return SN_AUTH_REPORT;
                default:
                    return null;
            }
        }
    }
}
