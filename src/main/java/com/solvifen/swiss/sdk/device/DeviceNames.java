/*
 * Maps a numeric device type code to a display name by first decoding it with Protocol.DeviceType.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.util.DeviceUtils;
import com.solvifen.swiss.sdk.SdkState;
import com.solvifen.swiss.sdk.protocol.Protocol.DeviceType;

public class DeviceNames {

    public static String getDeviceName(int deviceId) {
        DeviceType device = DeviceType.fromCode(deviceId);
        // DeviceType.fromCode maps any unrecognized code to ALAYA_SILVER rather than null, so an
        // id such as 0x99 returns the ALAYA_SILVER name here.
        if (device == null) return "";
        switch (device) {
            case ALAYA_SILVER:
                return "Acme ALAYA";
            case ALAYA_PRO:
                return "Acme ALAYA Pro";
            case S_MIC:
                return "Acme SMIC";
            // K_MIC and K_SOLO share the same display name.
            case K_MIC:
                return "Acme SOLO";
            case K_SOLO:
                return "Acme SOLO";
            case MI_SOLO:
                return "星河K歌";
            case XIAO_MAN:
                // The region test uses the context stored in SdkState; the China-region result
                // gets the localized name.
                if (DeviceUtils.isChinaRegion(SdkState.getContext())){
                    return "远航美音W800K";
                }
                return "Voyager Karaoke W800K";
            case M_MIKE:
                return "SmartMike+";
            case DIVINA:
                return "AudioWow";
            // Reached for K_HEADSET, the one DeviceType constant without a case of its own.
            default:
                return "";
        }
    }
}
