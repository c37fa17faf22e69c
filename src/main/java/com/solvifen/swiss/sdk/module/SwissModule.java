/*
 * Declares the SDK core module's operations: opening and closing the headset link, sending
 * commands, setting the codec format and byte counters, reading decoded frames and writing raw
 * packets. SwissModuleImpl's setStateListener also builds the parts that the other calls use.
 */
package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.sdk.module.headset.ConnectionStateListener;
import com.solvifen.swiss.sdk.session.NativeHandle;

/**
 * SDK core module, define all internal functions.
 */
public interface SwissModule {
    void connect(long delayMillis);

    void setSaveThreshold(long time);

    <T> void sendCommand(int cmd, T arm);

    void setStateListener(ConnectionStateListener listener);

    void setEncodeEnabled(boolean enable);

    void setSampleRate(int sampleRate);

    void setChannelCount(int channelCount);

    void setByteCounters(long rx, long tx);

    void disconnect();

    byte[] readAudio();

    byte[] readPacket();

    boolean isHeadsetConnected();

    NativeHandle getTimeSink();

    DeviceInfo getVersionInfo();

    void writePacket(byte[] packet);
}
