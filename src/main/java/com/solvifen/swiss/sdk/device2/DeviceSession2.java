package com.solvifen.swiss.sdk.device2;

import android.text.TextUtils;

import com.solvifen.swiss.listener.OnDataListener;
import com.solvifen.swiss.listener.OnEnabledListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.listener.OnLevelListener;
import com.solvifen.swiss.listener.OnMuteListener;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.listener.OnRecordingListener;
import com.solvifen.swiss.listener.OnSwitchListener;
import com.solvifen.swiss.listener.OnToggleListener;
import com.solvifen.swiss.listener.OnVolumeListener;
import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.core.model.ProgressResult;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.util.Utils;
import com.solvifen.swiss.jni.JitterProvider;

/**
 * Session that maps listener setters onto inherited fields and drops level, timer and raw-data
 * requests while suspended.
 */
public class DeviceSession2 extends DeviceSession {

    private FileTransfer delayTestDialog;
    private boolean suspended = false;

    @Override
    public void onProgress(long progress) {
        if (null != module)
            module.setSaveThreshold(progress);
    }

    @Override
    public void setPlayerListener(OnLevelListener listener) {
        levelListener = listener;
    }

    @Override
    public void setRecordListener(OnIndexListener listener) {
        sensitivityListener = listener;
    }

    @Override
    public void setSpeakerEnabled(boolean enabled) {
        JitterProvider.getInstance().setEnabled(enabled);
    }

    @Override
    public void setMonitorEnabled(boolean enabled) {
        if (null != module)
            module.setEncodeEnabled(enabled);
    }

    @Override
    public void setCommand(EventType command) {
        // Routed through onStatusReport with status 99, so the model check and code rewriting
        // there apply to it as well.
        onStatusReport(99, command.getValue());
    }

    @Override
    public void setEnabledListener(OnEnabledListener listener) {
        switchListener = listener;
    }

    @Override
    public void setVolumeListener(OnVolumeListener listener) {
        volumeListener = listener;
    }

    @Override
    public void setMuteListener(OnMuteListener listener) {
        monitorListener = listener;
    }

    @Override
    public void setRecordingListener(OnRecordingListener listener) {
        statusListener = listener;
    }

    @Override
    public void setDataListener(OnDataListener listener) {
        eventListener = listener;
    }

    @Override
    public void setToggleListener(OnToggleListener listener) {
        micListener = listener;
    }

    @Override
    public void setSwitchListener(OnSwitchListener listener) {
        jackListener = listener;
    }

    @Override
    public void setEventListener(OnEventListener listener) {
        // Qualified so the inherited field is assigned, not the parameter of the same name.
        DeviceSession2.this.listener = listener;
    }

    @Override
    public void startDelayTest(String title, OnProgressListener listener) {
        if (suspended || null == listener) return;

        if (streaming) {
            listener.onProgress(ProgressResult.STATE_ERROR);
            return;
        }

        if (DeviceSupport.getInstance().isDfuUnsupported()) {
            listener.onProgress(ProgressResult.NO_SUPPORT);
            return;
        }

        // Each call replaces the previous transfer, so dismissDelayTestDialog only stops the
        // latest one.
        delayTestDialog = new FileTransfer();
        delayTestDialog.setTransferParams(this, title, listener);
        delayTestDialog.setFinishListener(new FileTransfer.TransferCallback() {
            @Override
            public void onTransferFinished(boolean success) {
                // A transfer that starts sets the session to suspended, and its end clears it.
                suspended = success;
            }
        });
        delayTestDialog.startTransfer();
    }

    @Override
    public void updateProgress(long totalBytes, long sentBytes) {
        if (null != module) {
            module.setByteCounters(totalBytes, sentBytes);
        }
    }

    @Override
    public void onRecordingLevel(BitrateMode mode) {
        // While suspended, level changes are dropped rather than queued.
        if (suspended) return;

        // The mode value is sent only when the module is active, a device is known and its
        // firmware is at least 0.4.9; otherwise 0 is sent.
        sendCommand(3, module.isHeadsetConnected() && null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? mode.getValue() : 0);
    }

    @Override
    public void onPlaybackLevel(BitrateMode mode) {
        if (suspended) return;

        sendCommand(4, module.isHeadsetConnected() && null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? mode.getValue() : 0);
    }

    @Override
    public void pausePlayback() {
        if (suspended) return;

        if (null != module) {
            module.setStartTime(500L);
        }
    }

    @Override
    public void stopPlayback() {
        if (null != module) {
            module.disconnect();
        }
    }

    @Override
    public byte[] getRawData() {
        // Callers must accept null while the session is suspended.
        if (suspended) return null;
        return super.getRawData();
    }

    @Override
    public void startRecordingTimer() {
        if (suspended) return;

        // 0xbe is sent only when a device is known and its firmware is at least 0.4.9; otherwise
        // 0.
        sendCommand(3, null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? 0xbe : 0);
    }

    @Override
    public void stopRecordingTimer() {
        if (suspended) return;

        sendCommand(4, null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? 0xbe : 0);
    }

    @Override
    public void dismissDelayTestDialog() {
        if (null != delayTestDialog)
            delayTestDialog.stopTransfer();
    }

    @Override
    public DeviceInfo getDevice() {
        return device;
    }

    @Override
    public boolean isAlayaDevice() {
        // A null or empty device name gives false; any other name matches by substring, not exact
        // equality.
        return null != device && !TextUtils.isEmpty(device.getDeviceName()) &&
                (device.getDeviceName().contains("Acme ALAYA Pro") || device.getDeviceName().contains("Acme ALAYA")
                        || device.getDeviceName().contains("Acme SMIC") || device.getDeviceName().contains("Acme SOLO")
                        || device.getDeviceName().contains("\u661f\u6cb3K\u6b4c") || device.getDeviceName().contains("SmartMike+") || device.getDeviceName().contains("AudioWow"));
    }

    @Override
    public boolean isDeviceReady() {
        return connected;
    }

    @Override
    public String getDeviceVersion() {
        return deviceInfo;
    }


    @Override
    public void onStatusReport(int status, int code) {
        // Status codes rejected for this model return without sending anything.
        if (DeviceSupport.getInstance().isModelUnsupported(status)) return;

        if (100 == status) {
            // Shifted into the high nibble and cut to one byte, e.g. 0x0A becomes 0xA0 and 0x1F
            // becomes 0xF0.
            code = code << 4 & 0xff;
        } else if (101 == status) {
            // 107 restores the last remembered mode instead of being stored itself
            if (107 == code) {
                // With no mode remembered (mode <= 0), 107 is sent unchanged.
                if (mode > 0) {
                    code = mode;
                }
            } else if (code != EffectCommand.DEVOCAL_OPEN.getValue()) {
                // DEVOCAL_OPEN is sent but not remembered, so a later 107 never restores it.
                mode = code;
            }
        }

        sendCommand(status, code);
    }
}
