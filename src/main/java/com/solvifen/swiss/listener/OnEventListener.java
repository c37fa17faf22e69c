/*
 * Callback for text messages, status reports with a success flag, and open, close and error
 * events.
 */
package com.solvifen.swiss.listener;

public interface OnEventListener {

    void onMessage(String message);

    void onStatus(String status, boolean success);

    void onOpen();


    void onClose();

    void onError();
}
