/*
 * Declares what a device session offers its caller: audio settings, one setter per kind of
 * listener, connecting, streaming with or without a bitrate mode, pulling raw audio, status and
 * command reports, and starting or stopping a firmware update. DeviceSession in this package
 * implements it. There, each listener setter replaces the one set before, and passing null drops
 * that event, because every dispatch checks for null first.
 */
package com.solvifen.swiss.sdk.device2;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.listener.OnEnabledListener;
import com.solvifen.swiss.listener.OnDataListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.listener.OnLevelListener;
import com.solvifen.swiss.listener.OnMuteListener;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.listener.OnRecordingListener;
import com.solvifen.swiss.listener.OnStartStopListener;
import com.solvifen.swiss.listener.OnSwitchListener;
import com.solvifen.swiss.listener.OnToggleListener;
import com.solvifen.swiss.listener.OnVolumeListener;

public interface DeviceEvents {

    void setSampleRate(int sampleRate);

    void setChannelCount(int channelCount);

    void setPlayerListener(OnLevelListener listener);
    void setRecordListener(OnIndexListener listener);
    void setSwitchListener(OnSwitchListener listener);
    void setEnabledListener(OnEnabledListener listener);
    void setVolumeListener(OnVolumeListener listener);
    void setMuteListener(OnMuteListener listener);
    void setRecordingListener(OnRecordingListener listener);
    void setDataListener(OnDataListener listener);
    void setToggleListener(OnToggleListener listener);
    void setEventListener(OnEventListener listener);
    void setStartStopListener(OnStartStopListener listener);

    /**
     * In DeviceSession this does not report a connection. While connected, it stores whether the
     * handshake's end may call onStatus, and it restarts the timing handshake.
     */
    void onConnectionChanged(boolean enabled);
    void setSpeakerEnabled(boolean enabled);
    void setEncodeEnabled(boolean enabled);
    void setCommand(EventType command);
    void setByteCounters(long totalBytes, long sentBytes);

    void startStreaming(BitrateMode mode);
    void setSaveThreshold(long time);
    void disconnect();
    void stopStreaming(BitrateMode mode);
    void connect();

    byte[] getRawData();
    long getBufferedTime();

    /**
     * These no-argument forms send the high-bitrate value instead of a caller's mode, and unlike
     * the forms that take a mode they do not check for a connected headset.
     */
    void startStreaming();
    void stopStreaming();
    void stopFirmwareUpdate();
    void onStatusReport(int msgId, int value);

    boolean isDeviceReady();
    DeviceInfo getDevice();
	public String getDeviceVersion();
    void startFirmwareUpdate(String path, OnProgressListener callback);
    boolean isAlayaDevice();

}
