/*
 * Static configuration defaults for the SDK: server endpoints, audio format values, Bluetooth MAC
 * prefixes, the serial-port UUID and the default codec type.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.jni.CodecProvider.CoderType;

import java.util.UUID;

public class SdkConstants {
	public static String serverUrl = "https://dev.vendor.example:8443";

	public static int sampleRate = 44100;
	public static int audioCommandId = 194;
	public static int channelCount = 2;
	public static int audioReportId =190;
	public static int blockSize = 512;
    public  static String sdkVersion = "1.0.0";

	public static final String[] bluetoothMacPrefixes = {
			"12:FC:08:0",
			"28:36:38:3"
	};

	/**
	 * The standard Bluetooth Serial Port Profile UUID.
	 */
	public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static CoderType codecType = CoderType.SBC;

	/**
	 * Built once at class load from serverUrl, so reassigning serverUrl later does not change this
	 * value.
	 */
	public static String statisUrl = serverUrl+"/sdk/statis";
}
