package com.solvifen.alaya.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.torbelio.record.RecordManager;
import com.torbelio.voice.mobile.support.PermissionUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * App and phone state that decides how a press of the device's record button is handled.
 */
public class DeviceStateChecker {

    /**
     * A device-button take may start only when the app holds the microphone permission.
     */
    public static boolean canRecord(Context context) {
        return PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * True unless this app's process is the one the user sees; a running foreground service alone
     * counts as background.
     */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:..", or "" when the system hides it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equals(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Media (STREAM_MUSIC) volume.
     */
    public static int getCurrentVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setCurrentVolume(int volume) {
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static AudioManager getAudioManager() {
        return (AudioManager) RecordManager.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
