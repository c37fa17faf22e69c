/*
 * Captures audio from a remote device by passing start, read and stop to the shared DeviceProxy;
 * release does nothing.
 */
package com.solvifen.audio.source;

import com.solvifen.swiss.core.DeviceProxy;

/**
 * @FileName: com.solvifen.audio.source.RemoteAudioSource.java
 * @Description: 远程设备采集
 */
public class RemoteAudioSource implements AudioSource {

    public RemoteAudioSource() {
    }

    @Override
    public void start() {
        DeviceProxy.getInstance().startStreaming();
    }

    @Override
    public byte[] readChunk() {
        return DeviceProxy.getInstance().readBuffer();
    }

    @Override
    public void stop() {
        DeviceProxy.getInstance().stopStreaming();
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isBlocking() {
        // Reported as non-blocking, unlike the microphone source.
        return false;
    }
}
