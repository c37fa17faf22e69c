/*
 * Declares the operations an audio device offers to the SDK: connection, streaming and playback
 * control, effect, EQ and level settings, listener registration, buffer and status reads, and
 * firmware update. DeviceProxy implements it by forwarding each call to a DeviceController
 * delegate behind Validators checks. LatencyCalibrator drives a device through it: it sets switch,
 * effect, reverb and volume state, then pairs startPlaybackWithListener with stopPlayback under
 * the same BitrateMode.
 */
package com.solvifen.swiss.audio;

import android.app.Activity;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.VoiceEffect;
import com.solvifen.swiss.core.type.Feature;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.core.type.EqBand;
import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.core.type.InputSource;
import com.solvifen.swiss.sdk.protocol.Protocol.LedMode;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.core.type.SampleRate;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.core.type.Track;
import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.listener.OnDataListener;
import com.solvifen.swiss.listener.OnEnabledListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.listener.OnLevelListener;
import com.solvifen.swiss.listener.OnMuteListener;
import com.solvifen.swiss.listener.OnPositionListener;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.listener.OnRecordingListener;
import com.solvifen.swiss.listener.OnStartStopListener;
import com.solvifen.swiss.listener.OnSwitchListener;
import com.solvifen.swiss.listener.OnToggleListener;
import com.solvifen.swiss.listener.OnVolumeListener;

public interface AudioDevice {
    /**
     * Through DeviceProxy the call goes ahead only when Validators.bothNotNull accepts the
     * delegate and the listener; the activity and the flag are forwarded unchecked.
     */
    public void startSession(Activity active, OnPositionListener listener, int flag);
    public void setEnabled(SwitchState state);
    public void setMute(SwitchState state);
    public void startStreaming();
    public void stopStreaming();
    public void connect();
    public void disconnect();
    public boolean isConnected();
    /**
     * Through DeviceProxy a null result is replaced by an empty array, so callers of the proxy
     * never receive null here.
     */
    public byte[] readBuffer();
    public void stopFirmwareUpdate();
    /**
     * Through DeviceProxy a null result, or a failed delegate check, yields a freshly built
     * DeviceInfo instead.
     */
    public DeviceInfo getDeviceInfo();
    public String getName();
    public boolean isAlayaDevice();
    public void pause();
    public void resume();
    public long getBufferedTime();
    public void flush();
    public void setNoiseSuppression(NoiseSuppressUtils level);
    public void setInputSource(InputSource inputSource);
    public void setSaveThreshold(long time);
    public void setTrack(Track track);
    public void stopStreaming(BitrateMode bitrateMode);
    public void startStreaming(BitrateMode bitrateMode);
    public void setEqPreset(EqPreset eqPreset);
    public void enableFeature(Feature feature);
    public void sendEffectCommand(EffectCommand cmd);
    public void setCommand(EventType eventType);
    public void setSampleRate(SampleRate sampleRate);
    public void setLedMode(LedMode mode);
    public void setBandLevel(EqBand band, int level);
    public void setChannelLevel(VoiceEffect channelType, int level);
    public void setBandGain(EqBand band, int level);
    /**
     * DeviceProxy passes this level, and those of setBalance and setVolume, through
     * Validators.clamp0to100 before it reaches the implementation; band, gain, channel and monitor
     * levels arrive unchanged.
     */
    public void setReverb(int level);
    public void setBalance(int level);
    public void setSpeakerEqPreset(SpeakerEqPreset preset);
    public void setVolume(int level);
    public void setOnEffectListener(OnLevelListener onLevelListener);
    public void setOnReverberListener(OnIndexListener onIndexListener);


    public void addOnDataListener(OnDataListener onDataListener);
    public void addOnEventListener(OnEventListener onEventListener);
    public void addVolumeListener(OnVolumeListener onVolumeListener);
    public void addRecordingListener(OnRecordingListener onRecordingListener);
    public void addAudioListener(OnEnabledListener onEnabledListener);
    public void addStartStopListener(OnStartStopListener onStartStopListener);
    /**
     * Through DeviceProxy the update is not started unless the delegate, the path and the progress
     * listener all pass Validators.allNotNull.
     */
    public void startFirmwareUpdate(String path, OnProgressListener onProgressListener);
    public void startPlayback(OnAudioDataListener audioDataListener, boolean customSampleRate, boolean enableDelay);
    /**
     * onAudioData receives byte buffers with a sample time. LatencyCalibrator reads them as 4-byte
     * frames, with a 16-bit little-endian sample in the first two bytes, and later ends the
     * playback with stopPlayback using the same mode.
     */
    public void startPlaybackWithListener(OnAudioDataListener audioDataListener, boolean customSampleRate, boolean enableDelay, BitrateMode bitrateMode);
    public void stopPlayback(BitrateMode bitrateMode);
    public void setBackground(boolean isBackground);
    public void setRecording(boolean isRecording);
    public void setChannelCount(int channelCount);
    public void addSwitchListener(OnSwitchListener onSwitchListener);
    /**
     * LatencyCalibrator sets this and setSwitchState separately: setSwitch CLOSE with
     * setSwitchState OPEN before measuring, and both OPEN afterwards.
     */
    public void setSwitch(SwitchState switchStatus);
    public void addToggleListener(OnToggleListener onToggleListener);
    public void setByteCounters(long totalBytes, long sentBytes);

    public void setSwitchState(SwitchState switchState);
    public void setMonitor(int level);
    public void addMuteListener(OnMuteListener onMuteListener);
}
