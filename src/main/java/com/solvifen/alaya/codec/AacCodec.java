/*
 * Wraps an FdkAacCoder for AAC decoding and encoding, keeping state between calls. initDecoder and
 * initEncoder allocate their working arrays only when the coder reports a positive result, and
 * decode or encode return null until then. decode writes into one 4096-byte array and returns that
 * same array on every call. encode gathers PCM in a direct buffer and feeds the coder fixed-size
 * chunks, keeping any remainder for the next call.
 */
package com.solvifen.alaya.codec;

import com.solvifen.alaya.audio.coder.FdkAacCoder;
import com.solvifen.alaya.audio.coder.param.AacCoderParam;
import com.solvifen.swiss.util.Logger;

import java.nio.ByteBuffer;

/**
 * @FileName: com.solvifen.alaya.codec.AacCodec.java
 * @Description: Aac软编解码，使用{@linkplain com.solvifen.alaya.audio.coder.FdkAacCoder}
 */
public class AacCodec {

	private byte[] inputChunk, outputChunk, decodeBuffer;
	private int decodeBufferSize = 4096;
	private ByteBuffer inputBuffer;
	private FdkAacCoder coder;
	private AacCoderParam coderParam;

	public AacCodec() {
		init();
	}

	private void init() {
		if (coderParam == null) {
			coderParam = new AacCoderParam();
		}

		if (coder == null) {
			coder = new FdkAacCoder();
		}
	}

	public int initDecoder() {
		int decoderRet = -1;
		if (coder != null) {
			decoderRet = coder.initAACDecoder();
		}

		if (decoderRet > 0) {
			allocDecodeBuffer();
		}
		return decoderRet;
	}

	private void allocDecodeBuffer() {
		if (decodeBuffer == null) {
			decodeBuffer = new byte[decodeBufferSize];
		}
	}

	public int initEncoder(int samplerate, int channelCount, int bitrate,
			int transportType) {
		int encoderRet = -1;
		if (coder != null && coderParam != null) {
			encoderRet = coder.initAACEncoder(samplerate, channelCount,
					bitrate, transportType, coderParam);
		}

		if (encoderRet > 0) {
			allocEncodeBuffers();
		}
		return encoderRet;
	}

	private void allocEncodeBuffers() {
		int maxInputCount = getMaxInputBytes();
		int maxOutputCount = getMaxOutputBytes();

		if (inputChunk == null) {
			inputChunk = new byte[maxInputCount];
		}

		if (outputChunk == null) {
			outputChunk = new byte[maxOutputCount];
		}

		if (inputBuffer == null) {
			// Holds five input chunks, so small writes can collect until a full chunk is ready;
			// with 2048-byte chunks the capacity is 10240.
			inputBuffer = ByteBuffer.allocateDirect(maxInputCount * 5);
		}

	}

	private int getMaxInputBytes() {
		if (coderParam != null)
			return coderParam.maxInputByteLen;
		return 0;
	}

	private int getMaxOutputBytes() {
		if (coderParam != null)
			return coderParam.maxOutputByteLen;
		return 0;
	}

	/**
	 * Returns the whole internal array, not a copy cut to the decoded length, so each call
	 * overwrites the previous result. A negative coder result, a missing buffer or an inputSize
	 * outside 0 to input.length gives null.
	 */
	public byte[] decode(byte[] input, int inputSize) throws Exception {

		int decoderRet = -1;
		if (coder != null && decodeBuffer != null && input != null
				&& inputSize >= 0 && inputSize <= input.length) {
			decoderRet = coder.decoder(input, inputSize, decodeBuffer,
					decodeBuffer.length);
		}
		if (decoderRet >= 0) {
			return decodeBuffer;
		} else {
			return null;
		}
	}

	public byte[] encode(byte[] input) throws Exception {
		if (null == coder || null == inputBuffer || null == inputChunk
				|| null == outputChunk)
			return null;

		// Input larger than the space left is logged and dropped, while data already buffered is
		// still encoded.
		if (inputBuffer.remaining() >= input.length) {
			inputBuffer.put(input, 0, input.length);
		} else {
			Logger.e("CoderAAC", "encoder:byteBuffer");
		}
		inputBuffer.flip();
		int encodeByteCount = 0;
		byte[] encodeBuffer = null;
		// Only whole chunks are encoded: 5000 buffered bytes with 2048-byte chunks encode twice
		// and leave 904, which compact keeps for the next call.
		while (inputBuffer.remaining() / inputChunk.length > 0) {
			inputBuffer.get(inputChunk);
			int nOutput = coder.encoder(inputChunk, inputChunk.length,
					outputChunk, outputChunk.length);
			if (nOutput > 0) {
				byte[] encodeBytes = new byte[nOutput];
				System.arraycopy(outputChunk, 0, encodeBytes, 0,
						encodeBytes.length);
				encodeByteCount += nOutput;
				// Grows the result by copying the old bytes and then the new ones: outputs of 300
				// and 200 bytes give a 300-byte array, then a 500-byte one.
				encodeBuffer = concat(new byte[encodeByteCount], encodeBuffer,
						encodeBytes);
			}
		}
		inputBuffer.compact();
		return encodeBuffer;
	}

	// Copies head followed by tail into dest.
	private byte[] concat(byte[] dest, byte[] head, byte[] tail) {
		if (dest != null && head != null) {
			System.arraycopy(head, 0, dest, 0, head.length);
		}
		if (dest != null && head != null && tail != null) {
			System.arraycopy(tail, 0, dest, head.length, tail.length);
		} else if (dest != null && tail != null) {
			System.arraycopy(tail, 0, dest, 0, tail.length);
		}
		return dest;
	}

	public void releaseDecoder() {
		if (coder != null) {
			coder.decoderExit();
		}
		freeDecodeBuffer();
	}

	private void freeDecodeBuffer() {
		if (decodeBuffer != null) {
			decodeBuffer = null;
		}
	}

	/**
	 * Because coderParam is cleared here, a later initEncoder returns -1.
	 */
	public void releaseEncoder() {
		if (coderParam != null) {
			coderParam = null;
		}

		if (coder != null) {
			coder.encoderExit();
		}
		freeEncodeBuffers();
	}

	private void freeEncodeBuffers() {
		if (inputChunk != null) {
			inputChunk = null;
		}

		if (outputChunk != null) {
			outputChunk = null;
		}

		if (inputBuffer != null) {
			inputBuffer = null;
		}
	}

	/**
	 * After this, both init methods return -1, and decode and encode return null.
	 */
	public void clearCoder() {
		if (coder != null) {
			coder = null;
		}
	}
}
