/*
 * Static entry point that stores the application context, a serial number and the credentials in
 * SdkState, and reads the SDK version from it.
 */
package com.solvifen.swiss.core;

import android.content.Context;

import com.solvifen.swiss.error.SwissException;
import com.solvifen.swiss.sdk.SdkState;

/**
 * SDK入口
 *
 */
public class SwissSdk {

    public static void setLogEnabled(boolean isDebug) {
        SdkState.setAuthenticated(isDebug);
    }


    public static void initWithAuth(Context context, String machineCode, String token) {
        SdkState.setContext(context.getApplicationContext());
        // The serial number is the package name, "_" and the current time in ms. It is set before
        // the credential check, so the context and serial number stay set even when the call
        // throws.
        SdkState.setSerialNumber(context.getPackageName() + "_" + System.currentTimeMillis());

        if ((machineCode == null) || (token == null)) {
            throw new SwissException(10001, "error code =10001 case: no authenticate paramter at SWSDKManager.init()");
        }

        SdkState.setMachineCode(machineCode);
        SdkState.setToken(token);
    }

    public static String getVersion() {
        return SdkState.getSdkVersion();
    }


    /**
     * 已废弃
     * @deprecated
     */
    @Deprecated
    public static void init(Context context) {
        // Passes null credentials, so after storing the context and serial number it always throws
        // SwissException 10001.
        initWithAuth(context, null, null);
    }

}
