/*
 * Singleton that implements AudioDevice by forwarding every call to a DeviceController built in
 * its constructor. Most forwarding methods first ask Validators whether the delegate, and for some
 * methods their object arguments, are present, and do nothing when the check fails. Volume, reverb
 * and balance levels pass through Validators.clamp0to100 on the way. Getters return a fallback
 * when the check fails: false, an empty array or a new DeviceInfo. addHandler and setAutoCheck add
 * two entry points beyond the interface.
 */
package com.solvifen.swiss.core;

import android.app.Activity;

import com.solvifen.swiss.audio.AudioDevice;
import com.solvifen.swiss.audio.DeviceController;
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
import com.solvifen.swiss.sdk.util.Validators;

/**
 * 设备代理
 */
public class DeviceProxy implements AudioDevice {

    /**
     * Created during class initialization together with its DeviceController; getInstance only
     * returns it.
     */
    private static DeviceProxy INSTANCE = new DeviceProxy();

    /**
     * Target of all forwarding; it is assigned only in the constructor within this class.
     */
    private AudioDevice delegate;

    private DeviceProxy() {
        delegate = new DeviceController();
    }

    public static DeviceProxy getInstance() {
        return INSTANCE;
    }


    @Override
    public void setSaveThreshold(long time) {
        if (Validators.notNull(delegate))
            delegate.setSaveThreshold(time);
    }

    @Override
    public void setVolume(int volumeLevel) {
        // The level goes through Validators.clamp0to100 before forwarding, as in setReverb and
        // setBalance; setBandLevel, setBandGain, setChannelLevel and setMonitor forward theirs as
        // given.
        if (Validators.notNull(delegate))
            delegate.setVolume(Validators.clamp0to100(volumeLevel));
    }

    @Override
    public void startSession(Activity active, OnPositionListener listener, int rateMode) {
        // Only the delegate and the listener are checked; a null activity is forwarded as is.
        if (Validators.bothNotNull(delegate, listener))
            delegate.startSession(active, listener, rateMode);
    }

    @Override
    public void startStreaming(BitrateMode bitrateMode) {
        if (Validators.notNull(delegate))
            delegate.startStreaming(bitrateMode);
    }

    @Override
    public void setBandGain(EqBand band, int level) {
        if (Validators.notNull(delegate))
            delegate.setBandGain(band, level);
    }

    @Override
    public void enableFeature(Feature feature) {
        if (Validators.bothNotNull(delegate, feature))
            delegate.enableFeature(feature);
    }

    @Override
    public void setCommand(EventType eventType) {
        if (Validators.notNull(delegate))
            delegate.setCommand(eventType);
    }

    @Override
    public void setEqPreset(EqPreset eqPreset) {
        // Methods using bothNotNull or allNotNull also drop calls with a null argument. Those
        // using only notNull, such as this one, setLedMode or startStreaming with a mode, forward
        // a null argument unchanged.
        if (Validators.notNull(delegate))
            delegate.setEqPreset(eqPreset);
    }

    @Override
    public void setLedMode(LedMode mode) {
        if (Validators.notNull(delegate))
            delegate.setLedMode(mode);
    }

    @Override
    public void setInputSource(InputSource inputSource) {
        if (Validators.notNull(delegate))
            delegate.setInputSource(inputSource);
    }

    @Override
    public void sendEffectCommand(EffectCommand cmd) {
        if (Validators.bothNotNull(delegate, cmd))
            delegate.sendEffectCommand(cmd);
    }

    @Override
    public void setSampleRate(SampleRate sampleRate) {
        if (Validators.notNull(delegate))
            delegate.setSampleRate(sampleRate);
    }

    @Override
    public void setChannelLevel(VoiceEffect channelType, int level) {
        if (Validators.bothNotNull(delegate, channelType))
            delegate.setChannelLevel(channelType, level);
    }

    @Override
    public void setSpeakerEqPreset(SpeakerEqPreset preset) {
        if (Validators.notNull(delegate))
            delegate.setSpeakerEqPreset(preset);
    }

    @Override
    public void startPlayback(OnAudioDataListener listener, boolean useBeamForming, boolean finite) {
        // The listener is checked; the two flags are passed through unchanged to the delegate's
        // startPlayback.
        if (Validators.bothNotNull(delegate, listener))
            delegate.startPlayback(listener, useBeamForming, finite);
    }

    @Override
    public void startPlaybackWithListener(OnAudioDataListener listener, boolean useBeamForming, boolean finite, BitrateMode bitrateMode) {
        if (Validators.bothNotNull(delegate, listener))
            delegate.startPlaybackWithListener(listener, useBeamForming, finite, bitrateMode);
    }


    @Override
    public void setSwitch(SwitchState switchState) {
        if (Validators.bothNotNull(delegate, switchState))
            delegate.setSwitch(switchState);
    }

    @Override
    public void setTrack(Track track) {
        if (Validators.bothNotNull(delegate, track))
            delegate.setTrack(track);
    }

    @Override
    public void addAudioListener(OnEnabledListener onEnabledListener) {
        if (Validators.notNull(delegate))
            delegate.addAudioListener(onEnabledListener);
    }

    @Override
    public void addStartStopListener(OnStartStopListener onStartStopListener) {
        if (Validators.notNull(delegate))
            delegate.addStartStopListener(onStartStopListener);
    }

    @Override
    public void addVolumeListener(OnVolumeListener onVolumeListener) {
        if (Validators.bothNotNull(delegate, onVolumeListener))
            delegate.addVolumeListener(onVolumeListener);
    }

    @Override
    public void addMuteListener(OnMuteListener onMuteListener) {
        if (Validators.bothNotNull(delegate, onMuteListener))
            delegate.addMuteListener(onMuteListener);
    }

    @Override
    public void addRecordingListener(OnRecordingListener onRecordingListener) {
        if (Validators.bothNotNull(delegate, onRecordingListener))
            delegate.addRecordingListener(onRecordingListener);
    }

    @Override
    public void addOnDataListener(OnDataListener onDataListener) {
        if (Validators.bothNotNull(delegate, onDataListener))
            delegate.addOnDataListener(onDataListener);
    }

    @Override
    public void addToggleListener(OnToggleListener onToggleListener) {
        if (Validators.bothNotNull(delegate, onToggleListener))
            delegate.addToggleListener(onToggleListener);
    }

    @Override
    public void addSwitchListener(OnSwitchListener onSwitchListener) {
        if (Validators.bothNotNull(delegate, onSwitchListener))
            delegate.addSwitchListener(onSwitchListener);
    }

    @Override
    public void addOnEventListener(OnEventListener onEventListener) {
        if (Validators.bothNotNull(delegate, onEventListener))
            delegate.addOnEventListener(onEventListener);
    }

    @Override
    public void startFirmwareUpdate(String path, OnProgressListener onProgressListener) {
        // Skipped unless the delegate, the path and the listener all pass Validators.allNotNull;
        // in that case this path makes no progress callback.
        if (Validators.allNotNull(delegate, path, onProgressListener))
            delegate.startFirmwareUpdate(path, onProgressListener);
    }

    @Override
    public void setBackground(boolean isBackground) {
        if (Validators.notNull(delegate))
            delegate.setBackground(isBackground);
    }

    @Override
    public void setRecording(boolean isRecording) {
        if (Validators.notNull(delegate))
            delegate.setRecording(isRecording);
    }

    @Override
    public void setByteCounters(long totalBytes, long sentBytes) {
        // Both counters are forwarded unchanged, with no range or ordering check here.
        if (Validators.notNull(delegate))
            delegate.setByteCounters(totalBytes, sentBytes);
    }

    @Override
    public void setNoiseSuppression(NoiseSuppressUtils level) {
        if (Validators.bothNotNull(delegate, level))
            delegate.setNoiseSuppression(level);
    }

    @Override
    public void stopStreaming(BitrateMode bitrateMode) {
        if (Validators.notNull(delegate))
            delegate.stopStreaming(bitrateMode);
    }


    @Override
    public void setBandLevel(EqBand band, int finetune) {
        if (Validators.notNull(delegate))
            delegate.setBandLevel(band, finetune);
    }


    /**
     * Forwards to delegate.setInputSource, the same call setInputSource makes.
     */
    public void addHandler(InputSource inputSource) {
        if (Validators.notNull(delegate))
            delegate.setInputSource(inputSource);
    }


    @Override
    public void setSwitchState(SwitchState switchState) {
        if (Validators.bothNotNull(delegate, switchState))
            delegate.setSwitchState(switchState);
    }

    @Override
    public void setMonitor(int level) {
        if (Validators.notNull(delegate))
            delegate.setMonitor(level);
    }

    /**
     * Automatic devocal: the track command 28 with the switch's value.
     */
    public void setAutoCheck(SwitchState switchState) {
        // A null switchState is dropped. Otherwise its value is mapped through Track.fromValue and
        // sent via setTrack, so the effect follows that mapping.
        if (Validators.bothNotNull(delegate, switchState))
            delegate.setTrack(Track.fromValue(switchState.getValue()));
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (Validators.notNull(delegate))
            delegate.setChannelCount(channelCount);
    }

    @Override
    public void setReverb(int level) {
        if (Validators.notNull(delegate))
            delegate.setReverb(Validators.clamp0to100(level));
    }

    @Override
    public void setBalance(int level) {
        if (Validators.notNull(delegate))
            delegate.setBalance(Validators.clamp0to100(level));
    }

    @Override
    public void stopPlayback(BitrateMode bitrateMode) {
        if (Validators.notNull(delegate))
            delegate.stopPlayback(bitrateMode);
    }

    @Override
    public void setMute(SwitchState switchState) {
        if (Validators.bothNotNull(delegate, switchState))
            delegate.setMute(switchState);
    }

    @Override
    public void setEnabled(SwitchState enabled) {
        if (Validators.bothNotNull(delegate, enabled))
            delegate.setEnabled(enabled);
    }

    @Override
    public void connect() {
        if (Validators.notNull(delegate))
            delegate.connect();
    }

    @Override
    public void disconnect() {
        if (Validators.notNull(delegate))
            delegate.disconnect();
    }

    @Override
    public void startStreaming() {
        if (Validators.notNull(delegate))
            delegate.startStreaming();
    }

    @Override
    public void stopStreaming() {
        if (Validators.notNull(delegate))
            delegate.stopStreaming();
    }

    @Override
    public boolean isConnected() {
        // Reports false when the delegate check fails, rather than throwing.
        return Validators.notNull(delegate) ? delegate.isConnected() : false;
    }

    @Override
    public byte[] readBuffer() {
        // A failed check and a null result from the delegate both yield an empty array, so callers
        // never get null.
        byte[] buffer = Validators.notNull(delegate) ? delegate.readBuffer() : null;
        return (buffer == null) ? new byte[0] : buffer;
    }

    @Override
    public void stopFirmwareUpdate() {
        if (Validators.notNull(delegate))
            delegate.stopFirmwareUpdate();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // The fallback is a new DeviceInfo on each call, so no fallback instance is shared between
        // callers.
        DeviceInfo info = Validators.notNull(delegate) ? delegate.getDeviceInfo() : null;
        return (info == null) ? new DeviceInfo() : info;
    }

    @Override
    public String getName() {
        // Returns a non-null fallback name when the delegate check fails.
        return Validators.notNull(delegate) ? delegate.getName() : "";
    }

    @Override
    public boolean isAlayaDevice() {
        return Validators.notNull(delegate) ? delegate.isAlayaDevice() : false;
    }

    @Override
    public void pause() {
        if (Validators.notNull(delegate))
            delegate.pause();
    }

    @Override
    public void resume() {
        if (Validators.notNull(delegate))
            delegate.resume();
    }

    @Override
    public long getBufferedTime() {
        return delegate.getBufferedTime();
    }

    @Override
    public void flush() {
        if (Validators.notNull(delegate))
            delegate.flush();
    }

    @Override
    public void setOnEffectListener(OnLevelListener listener) {
        // Null listeners are dropped here, as in setOnReverberListener and the add methods that
        // use bothNotNull.
        if (Validators.bothNotNull(delegate, listener))
            delegate.setOnEffectListener(listener);
    }

    @Override
    public void setOnReverberListener(OnIndexListener listener) {
        if (Validators.bothNotNull(delegate, listener))
            delegate.setOnReverberListener(listener);
    }

}
