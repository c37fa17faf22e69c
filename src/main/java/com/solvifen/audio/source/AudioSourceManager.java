/*
 * Holds one process-wide capture source, created on the first getInstance through a holder class,
 * and forwards start, readChunk, stop and isBlocking to it. It begins with a microphone source and
 * makes a new one on start if releaseMic cleared it. Only start and stop change the recording
 * flag.
 */
package com.solvifen.audio.source;

import com.solvifen.AppConstants;

/**
 * @FileName: com.solvifen.audio.source.AudioSourceManager.java
 * @Description: 采集工厂
 */
public class AudioSourceManager {

	private AudioSource source;

	protected boolean recording = false;

	private AudioSourceManager() {
		source = new MicAudioSource();
	}

	private static class InstanceHolder {
		private final static AudioSourceManager INSTANCE = new AudioSourceManager();
	}

	public static AudioSourceManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * An empty name or the microphone name picks the microphone; anything else, null included,
	 * picks the remote source. The old source is replaced without being stopped or released.
	 */
	public void selectDevice(String deviceType) {
		if ("".equals(deviceType) || AppConstants.MIC_DEVICE_NAME.equals(deviceType)) {
			source = new MicAudioSource();
		} else {
			source = new RemoteAudioSource();
		}
	}

	public void start() {
		if (null == source) {
			source = new MicAudioSource();
		}
		recording = true;
		source.start();
	}

	public byte[] readChunk() {

		if (null == source)
			return null;
		return source.readChunk();
	}

	public void stop() {
		if (null == source)
			return;
		recording = false;
		source.stop();
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isBlocking() {
		if (null == source)
			return false;
		return source.isBlocking();
	}

	public void releaseMic() {
		if (null != source && source instanceof MicAudioSource) {
			source.release();
			source = null;
		}
	}
}
