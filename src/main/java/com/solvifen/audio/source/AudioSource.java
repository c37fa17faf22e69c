/*
 * Capture source contract: start, pull raw audio chunks with readChunk, then stop and release;
 * isBlocking says whether readChunk waits for data.
 */
package com.solvifen.audio.source;

import android.media.AudioFormat;

import com.solvifen.AppConstants;

/**
 * @FileName: com.solvifen.audio.source.AudioSource.java
 * @Description: 采集抽象
 */
interface AudioSource {

	static final int SAMPLE_RATE = AppConstants.SAMPLE_RATE;
	static final int ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT;

	void start();

	byte[] readChunk();

	void stop();

	void release();

	public boolean isBlocking();

}
