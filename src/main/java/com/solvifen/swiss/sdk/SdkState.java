/*
 * Holds process-wide SDK state in static fields: serial number, machine code, token,
 * authentication flag, Android context, storage path and debug and result values, set and read
 * through static accessors. Loading the class also loads the native authentication library.
 * AuthCallback defines the success and failure callback shape that authentication requests report
 * through.
 */
package com.solvifen.swiss.sdk;

import android.content.Context;
import android.os.Environment;

import com.solvifen.swiss.sdk.device.SdkConstants;

public class SdkState {
    private static String serialNumber = "";
    private static String machineCode = "";
    private static String token = "";
    private static Context context;
    private static boolean authenticated = false;
	public static boolean debugMode =false;
    /**
     * Computed once at class load from the external storage root, with a swiss subfolder appended.
     */
    private static String storageDir = Environment.getExternalStorageDirectory()+"/swiss/";
    private static long lastCheckTime = 0;
    public static int resultCode = 0;
    
    public static void setAuthenticated(boolean authenticated) {
    	SdkState.authenticated = authenticated;
    }
    
    public static void setSerialNumber(String serialNumber) {
    	SdkState.serialNumber = serialNumber;
    }
    
    public static void setMachineCode(String machineCode) {
    	SdkState.machineCode = machineCode;
    }
    
    public static void setToken(String token) {
    	SdkState.token = token;
    }
    
    public static boolean isAuthenticated() {
    	return authenticated;
    }
    
    public static Context getContext() {
    	return context;
    }

    public static String getSerialNumber() {
    	return serialNumber;
    }
    
    public static String getSdkVersion() {
    	return SdkConstants.sdkVersion;
    }
    
	/**
	 * DeviceNames reads this context to choose a region-specific name, so set it before names are
	 * looked up.
	 */
	public static void setContext(Context context) {
    	SdkState.context = context;
    }
	
	/**
	 * Both methods receive the serial number being checked plus a message; SerialAuthenticator
	 * turns onSuccess into a true result and onFailure into a false one.
	 */
	public interface AuthCallback {
		void onSuccess(String serialNumber, String message);
		void onFailure(String serialNumber, String errorMessage);
	}
	
	static {
		System.loadLibrary("jni-authenticate");
	}
}
