/*
 * Callback that receives true or false whenever a headset link state is reported.
 */
package com.solvifen.swiss.sdk.module.headset;

/**
 * 连接状态改变通知
 */
public interface ConnectionStateListener {
    void onConnectionChanged(boolean connected);
}
