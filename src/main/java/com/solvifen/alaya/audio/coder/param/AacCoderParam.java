package com.solvifen.alaya.audio.coder.param;

/**
 * Frame sizes filled by FdkAacCoder.initAACEncoder.
 */
public class AacCoderParam {
	public int maxInputByteLen;
	public int maxOutputByteLen;
}
