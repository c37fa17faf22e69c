package com.solvifen.alaya.audio.coder;

import com.solvifen.alaya.audio.coder.param.AacCoderParam;

/**
 * Native AAC coder: one decoder and one encoder per instance, each kept in its handle field by
 * the library. The init methods return a value above zero on success.
 */
public class FdkAacCoder {
	private long decoderHandle, encoderHandle;

	static {
		System.loadLibrary("jni-aac");
	}

	public native int initAACDecoder();

	/**
	 * transportType 2 writes ADTS frames, 0 raw ones. Fills param with the PCM bytes one frame
	 * takes and the most bytes one encoded frame can give.
	 */
	public native int initAACEncoder(int sampleRate, int channelCount, int bitRate, int transportType,
			AacCoderParam param);

	/** Decodes one ADTS frame; returns the PCM byte count, or below zero on error. */
	public native int decoder(byte[] input, int inputSize, byte[] output, int outputSize);

	/** Encodes one frame of PCM; returns the encoded byte count, or 0 and below for none. */
	public native int encoder(byte[] input, int inputSize, byte[] output, int outputSize);

	public native void decoderExit();

	public native void encoderExit();
}
