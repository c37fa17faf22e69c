package com.solvifen.swiss.sdk.core.mode;

import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.sdk.device2.DeviceEvents;

/**
 * The RecordingMode DeviceController builds with the speaker on. No caller turns the speaker on,
 * so it records like its parent.
 */
public class PlaybackMode extends RecordingMode {

    public PlaybackMode(DeviceEvents device, OnAudioDataListener listener) {
        super(device, listener);
    }
}
