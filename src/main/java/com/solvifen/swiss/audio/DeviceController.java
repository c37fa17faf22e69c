/*
 * Adapts the AudioDevice calls onto one DeviceSession created in the constructor. Most setters
 * turn an enum or int into a status code and value and push them with onStatusReport, while
 * streaming, firmware update, connection and listener registration pass straight to the session.
 * Most methods first check the session reference through isReady and do nothing, or return false,
 * null or an empty name, when it is missing. Playback lives in activeMode: startPlayback and
 * startPlaybackWithListener create and start a PlaybackMode or RecordingMode, and stopPlayback or
 * pause stop it and clear the field.
 */
package com.solvifen.swiss.audio;

import android.app.Activity;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.VoiceEffect;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.core.type.EqBand;
import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.core.type.Feature;
import com.solvifen.swiss.core.type.InputSource;
import com.solvifen.swiss.sdk.protocol.Protocol.LedMode;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.core.type.SampleRate;
import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.core.type.Track;
import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.listener.OnEnabledListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnDataListener;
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
import com.solvifen.swiss.error.SwissException;
import com.solvifen.swiss.sdk.SdkState;
import com.solvifen.swiss.sdk.core.mode.ActiveMode;
import com.solvifen.swiss.sdk.core.mode.PlaybackMode;
import com.solvifen.swiss.sdk.core.mode.RecordingMode;
import com.solvifen.swiss.sdk.device2.DeviceEvents;
import com.solvifen.swiss.sdk.device2.DeviceSession;
import com.solvifen.swiss.sdk.protocol.Protocol;
import com.solvifen.swiss.sdk.util.Validators;

/**
 * Implements AudioDevice by forwarding to a DeviceSession. Most settings become
 * onStatusReport(code, value) pairs. The codes are fixed here and each method always sends the
 * same ones.
 */
public class DeviceController implements AudioDevice {
    /**
     * The mode started by the last startPlayback call, or null when nothing plays; stopPlayback
     * and pause reset it to null, so a second stop call does nothing.
     */
    private ActiveMode activeMode;
    /**
     * Holds the calibrator from the last startSession call; a new call replaces it.
     */
    private LatencyCalibrator calibrator;
    /**
     * The session every call forwards to; in this class only the constructor assigns it.
     */
    private DeviceEvents sdkDevice;

    public DeviceController() {
        // The SDK must have a context before construction; without one this throws SwissException
        // with code 10000 and no session is created.
        if (SdkState.getContext() == null) {
            throw new SwissException(10000, "error code:10000 not initialize");
        }
        sdkDevice = new DeviceSession();
    }

    private boolean isReady() {
        // The guard most methods use, so a call made while sdkDevice is null never reaches the
        // session.
        return Validators.notNull(sdkDevice);
    }

    @Override
    public void setSaveThreshold(long time) {
        if (isReady()) {
            sdkDevice.setSaveThreshold(time);
        }
    }

    @Override
    public void setVolume(int volume) {
        if (isReady()) {
            // Each call sends the same volume under two status codes, 8 and 11.
            sdkDevice.onStatusReport(8, volume);
            sdkDevice.onStatusReport(11, volume);
        }
    }

    @Override
    public void startSession(Activity activity, OnPositionListener listener, int value) {
        if (isReady()) {
            // The calibrator gets the connected device's name, this controller, and the caller's
            // listener and value; startCalibration runs before measureLatency.
            calibrator = new LatencyCalibrator(activity, sdkDevice.getDevice().getDeviceName(), this, listener, value);
            calibrator.startCalibration();
            calibrator.measureLatency();
        }
    }

    @Override
    public void startStreaming(BitrateMode mode) {
        if (isReady()) {
            sdkDevice.startStreaming(mode);
        }
    }

    @Override
    public void setBandGain(EqBand band, int gain) {
        if (isReady()) {
            // Gain codes are 2000 plus the band index: master is 2000 and BAND1_G to BAND5_G are
            // 2001 to 2005, e.g. BAND3_G with gain 6 sends (2003, 6); an EqBand value not listed
            // sends nothing.
            switch (band) {
                case BAND_MASTER_G:
                    sdkDevice.onStatusReport(2000, gain);
                    break;
                case BAND1_G:
                    sdkDevice.onStatusReport(2001, gain);
                    break;
                case BAND2_G:
                    sdkDevice.onStatusReport(2002, gain);
                    break;
                case BAND3_G:
                    sdkDevice.onStatusReport(2003, gain);
                    break;
                case BAND4_G:
                    sdkDevice.onStatusReport(2004, gain);
                    break;
                case BAND5_G:
                    sdkDevice.onStatusReport(2005, gain);
                    break;

            }
        }
    }

    @Override
    public void enableFeature(Feature feature) {
        if (isReady()) {
            // The feature's own value is the status code and the value is always the OPEN switch
            // value, so this method can only turn a feature on.
            sdkDevice.onStatusReport(feature.getValue(), SwitchState.OPEN.getValue());
        }
    }

    @Override
    public void setCommand(EventType eventType) {
        if (isReady()) {
            sdkDevice.setCommand(eventType);
        }
    }

    @Override
    public void setEqPreset(EqPreset preset) {
        if (isReady()) {
            sdkDevice.onStatusReport(50, preset.getValue());
        }
    }

    @Override
    public void setLedMode(LedMode mode) {
        if (isReady()) {
            sdkDevice.onStatusReport(32, mode.getCode());
        }
    }

    @Override
    public void setInputSource(InputSource source) {
        if (isReady()) {
            sdkDevice.onStatusReport(31, source.getValue());
        }
    }

    @Override
    public void sendEffectCommand(EffectCommand command) {
        if (isReady()) {
            sdkDevice.onStatusReport(101, command.getValue());
        }
    }

    @Override
    public void setSampleRate(SampleRate sampleRate) {
        if (isReady()) {
            // Only SAMPLE_RATE_48K selects 48000 Hz; any other value, null included, falls back to
            // 44100 Hz.
            if (sampleRate == SampleRate.SAMPLE_RATE_48K) {
                sdkDevice.setSampleRate(48000);
            } else {
                sdkDevice.setSampleRate(44100);
            }
        }
    }

    @Override
    public void setChannelLevel(VoiceEffect channel, int level) {
        if (isReady()) {
            // Packs level above the low 8 bits and the channel's value into them, e.g. level 3
            // with channel value 2 gives (3 << 8) | 2 = 770; a channel value above 255 would spill
            // into the level bits.
            int value = (level << 8) | channel.getValue();
            sdkDevice.onStatusReport(26, value);
        }
    }

    @Override
    public void setSpeakerEqPreset(SpeakerEqPreset preset) {
        if (isReady()) {
            sdkDevice.onStatusReport(51, preset.getValue());
        }
    }

    @Override
    public void setSwitch(SwitchState state) {
        if (isReady()) {
            sdkDevice.onStatusReport(14, state.getValue());
        }
    }

    @Override
    public void setTrack(Track track) {
        if (isReady()) {
            sdkDevice.onStatusReport(28, track.getValue());
        }
    }

    @Override
    public void addAudioListener(OnEnabledListener listener) {
        if (isReady()) {
            sdkDevice.setEnabledListener(listener);
        }
    }

    @Override
    public void addStartStopListener(OnStartStopListener listener) {
        if (isReady()) {
            sdkDevice.setStartStopListener(listener);
        }
    }

    @Override
    public void addVolumeListener(OnVolumeListener listener) {
        if (isReady()) {
            sdkDevice.setVolumeListener(listener);
        }
    }

    @Override
    public void addMuteListener(OnMuteListener listener) {
        if (isReady()) {
            sdkDevice.setMuteListener(listener);
        }
    }

    @Override
    public void addRecordingListener(OnRecordingListener listener) {
        if (isReady()) {
            sdkDevice.setRecordingListener(listener);
        }
    }

    @Override
    public void addOnDataListener(OnDataListener listener) {
        if (isReady()) {
            sdkDevice.setDataListener(listener);
        }
    }

    @Override
    public void addToggleListener(OnToggleListener listener) {
        if (isReady()) {
            sdkDevice.setToggleListener(listener);
        }
    }

    @Override
    public void addSwitchListener(OnSwitchListener listener) {
        if (isReady()) {
            sdkDevice.setSwitchListener(listener);
        }
    }

    @Override
    public void startPlayback(OnAudioDataListener listener, boolean speakerEnabled, boolean switchMode) {
        if (isReady()) {
            // With switchMode set, code 100 is first sent as CLOSE and then code 101 as
            // THIRD_MODE, before the speaker setting and the mode start.
            if (switchMode) {
                setEnabled(SwitchState.CLOSE);
                sendEffectCommand(EffectCommand.THIRD_MODE);
            }
            // The speaker flag goes to the session first and also picks the mode: true builds a
            // PlaybackMode, false a RecordingMode, both fed by the same listener.
            sdkDevice.setSpeakerEnabled(speakerEnabled);
            activeMode = speakerEnabled ?
                    new PlaybackMode(sdkDevice, listener) :
                    new RecordingMode(sdkDevice, listener);
            if (activeMode != null) {
                activeMode.start();
            }
        }
    }

    @Override
    public void startPlaybackWithListener(OnAudioDataListener listener, boolean speakerEnabled, boolean switchMode, BitrateMode mode) {
        if (isReady()) {
            // Same sequence as startPlayback, except that the chosen mode is started with the
            // given BitrateMode.
            if (switchMode) {
                setEnabled(SwitchState.CLOSE);
                sendEffectCommand(EffectCommand.THIRD_MODE);
            }
            sdkDevice.setSpeakerEnabled(speakerEnabled);
            activeMode = speakerEnabled ?
                    new PlaybackMode(sdkDevice, listener) :
                    new RecordingMode(sdkDevice, listener);
            if (activeMode != null) {
                activeMode.start(mode);
            }
        }
    }

    @Override
    public void addOnEventListener(OnEventListener listener) {
        if (isReady()) {
            sdkDevice.setEventListener(listener);
        }
    }

    @Override
    public void startFirmwareUpdate(String path, OnProgressListener listener) {
        if (isReady()) {
            sdkDevice.startFirmwareUpdate(path, listener);
        }
    }

    @Override
    public void setBackground(boolean background) {
        if (isReady()) {
            // Code 29 carries the app state code: BACKGROUND when background is true, FOREGROUND
            // otherwise.
            sdkDevice.onStatusReport(29, (background ? Protocol.AppState.BACKGROUND : Protocol.AppState.FOREGROUND).getCode());
        }
    }

    @Override
    public void setRecording(boolean enabled) {
        if (isReady()) {
            sdkDevice.setEncodeEnabled(enabled);
        }
    }

    @Override
    public void setByteCounters(long totalBytes, long sentBytes) {
        if (isReady()) {
            sdkDevice.setByteCounters(totalBytes, sentBytes);
        }
    }

    @Override
    public void setNoiseSuppression(NoiseSuppressUtils level) {
        if (isReady()) {
            // OFF only sends code 15 as CLOSE; any other level first opens code 15 and then sends
            // the level under code 34, in that order.
            if (level == NoiseSuppressUtils.OFF) {
                sdkDevice.onStatusReport(15, SwitchState.CLOSE.getValue());
            } else {
                sdkDevice.onStatusReport(15, SwitchState.OPEN.getValue());
                sdkDevice.onStatusReport(34, level.getValue());
            }
        }
    }

    @Override
    public void stopStreaming(BitrateMode mode) {
        if (isReady()) {
            sdkDevice.stopStreaming(mode);
        }
    }

    @Override
    public void setBandLevel(EqBand band, int level) {
        if (isReady()) {
            // Level codes follow setBandGain but start at 1000: master is 1000 and BAND1_G to
            // BAND5_G are 1001 to 1005; unlisted bands send nothing.
            switch (band) {
                case BAND_MASTER_G:
                    sdkDevice.onStatusReport(1000, level);
                    break;
                case BAND1_G:
                    sdkDevice.onStatusReport(1001, level);
                    break;
                case BAND2_G:
                    sdkDevice.onStatusReport(1002, level);
                    break;
                case BAND3_G:
                    sdkDevice.onStatusReport(1003, level);
                    break;
                case BAND4_G:
                    sdkDevice.onStatusReport(1004, level);
                    break;
                case BAND5_G:
                    sdkDevice.onStatusReport(1005, level);
                    break;

            }
        }
    }

    @Override
    public void setSwitchState(SwitchState state) {
        if (isReady()) {
            // Code 17 gets a level rather than the switch value: 0 for CLOSE and 100 for any other
            // state, null included.
            sdkDevice.onStatusReport(17, SwitchState.CLOSE == state ? 0 : 100);
        }
    }

    /**
     * The monitor level, 0 to 100, on code 14 as setSwitch sends the monitor on or off.
     */
    @Override
    public void setMonitor(int level) {
        if (isReady()) {
            sdkDevice.onStatusReport(14, level);
        }
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (isReady()) {
            sdkDevice.setChannelCount(channelCount);
        }
    }

    @Override
    public void setReverb(int level) {
        if (isReady()) {
            sdkDevice.onStatusReport(5, level);
        }
    }

    @Override
    public void setBalance(int balance) {
        if (isReady()) {
            sdkDevice.onStatusReport(16, balance);
        }
    }

    @Override
    public void stopPlayback(BitrateMode mode) {
        //回放停止
        if (activeMode != null) {
            // Not gated by isReady: this acts only on activeMode, stopping it with the given mode
            // and clearing it.
            activeMode.stop(mode);
            activeMode = null;
        }
    }

    @Override
    public void setMute(SwitchState state) {
        if (isReady()) {
            sdkDevice.onStatusReport(33, state.getValue());
        }
    }

    @Override
    public void connect() {
        if (isReady()) {
            sdkDevice.connect();
        }
    }

    @Override
    public void setEnabled(SwitchState state) {
        if (isReady()) {
            // Code 100 is the same code startPlayback sends CLOSE on when switchMode is set.
            sdkDevice.onStatusReport(100, state.getValue());
        }
    }

    @Override
    public void disconnect() {
        // The same null check isReady makes, written inline.
        if (Validators.notNull(sdkDevice)) {
            sdkDevice.disconnect();
        }
    }

    @Override
    public void startStreaming() {
        if (isReady()) {
            sdkDevice.startStreaming();
        }
    }

    @Override
    public void stopStreaming() {
        if (isReady()) {
            sdkDevice.stopStreaming();
        }
    }

    @Override
    public boolean isConnected() {
        // False whenever the session is missing; otherwise the session's isDeviceReady decides.
        return isReady() && sdkDevice.isDeviceReady();
    }

    @Override
    public byte[] readBuffer() {
        if (isReady()) {
            // Returns whatever raw bytes the session holds; the result is null when not ready, so
            // callers must check it.
            return sdkDevice.getRawData();
        }
        return null;
    }

    @Override
    public void stopFirmwareUpdate() {
        if (isReady()) {
            sdkDevice.stopFirmwareUpdate();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return isReady() ? sdkDevice.getDevice() : null;
    }

    @Override
    public String getName() {
        // The name returned is the session's device version string.
        return isReady() ? sdkDevice.getDeviceVersion() : "";
    }

    @Override
    public boolean isAlayaDevice() {
        return isReady() && sdkDevice.isAlayaDevice();
    }

    @Override
    public void pause() {
        // Stops activeMode with its no-argument stop and clears it; unlike stopPlayback, no
        // BitrateMode is passed.
        if (activeMode != null) {
            activeMode.stop();
            activeMode = null;
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public long getBufferedTime() {
        // Reads from sdkDevice without the isReady check the other methods make.
        return sdkDevice.getBufferedTime();
    }

    @Override
    public void flush() {
        if (isReady()) {
            // Flushing is carried out by reporting the connection as lost to the session.
            sdkDevice.onConnectionChanged(false);
        }
    }

    @Override
    public void setOnEffectListener(OnLevelListener listener) {
        if (isReady()) {
            // The OnLevelListener is stored as the session's player listener.
            sdkDevice.setPlayerListener(listener);
        }
    }

    @Override
    public void setOnReverberListener(OnIndexListener listener) {
        if (isReady()) {
            // The OnIndexListener is stored as the session's record listener.
            sdkDevice.setRecordListener(listener);
        }
    }
}
