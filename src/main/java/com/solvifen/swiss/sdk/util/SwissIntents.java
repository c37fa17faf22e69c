/*
 * Packs protocol state codes into one byte-sized int, and sends or reads a broadcast tagged with
 * the SDK serial number under "swiss_intent_key".
 */
package com.solvifen.swiss.sdk.util;

import android.content.Intent;

import com.solvifen.swiss.sdk.SdkState;
import com.solvifen.swiss.sdk.core.protocol.ProtocolCode;

/**
 * 设备广播工具类
 */

public class SwissIntents {

    public static int packTwo(ProtocolCode state1, ProtocolCode state2) {
        // The shift binds before &; state1 and state2 codes of 1 and 2 give 1 | 8 = 9.
        int value = state2.getCode() << 2 & 255;
        value = value | state1.getCode() << 0 & 255;
        return value;
    }

    public static int packFour(ProtocolCode state1, ProtocolCode state2, ProtocolCode state3, ProtocolCode state4) {
        // state1–state4 codes of 1, 2, 3 and 0 give 1 | 8 | 48 = 57.
        int value = state4.getCode() << 6 & 255;
        value |= state3.getCode() << 4 & 255;
        value |= state2.getCode() << 2 & 255;
        value |= state1.getCode() << 0 & 255;
        return value;
    }

    public static String getIntentKey(Intent intent){
        if(intent == null){
            return "";
        }
        return intent.getStringExtra("swiss_intent_key");
    }

    public static void sendOtherAppConnect(){
        final Intent intent = new Intent("action_swiss_other_app_connect");
        intent.putExtra("swiss_intent_key", SdkState.getSerialNumber());
        SdkState.getContext().sendBroadcast(intent);
    }
}
