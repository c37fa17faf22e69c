/*
 * Callback reporting completion with a success flag, a path and a message.
 */
package com.solvifen.swiss.listener;

public interface OnResultListener {

    void onResult(boolean success, String path, String message);
}
