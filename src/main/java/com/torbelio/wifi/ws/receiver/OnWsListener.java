package com.torbelio.wifi.ws.receiver;

import java.io.File;

/**
 * What a screen hears from the web server through {@link WSReceiver}.
 */
public interface OnWsListener {

    void onStarted();

    /**
     * Upload progress: bytes read so far of the request's length (-1 when unknown), and the number
     * of the item being read.
     */
    void update(long bytesRead, long contentLength, int items);

    void uploadedFile(File file);

    /**
     * A file or folder was deleted from the browser; result "0" on success, "1" when it failed.
     */
    void delete(File file, String result);

    void onStopped();

    void onError(int errorCode);

    /**
     * The network is up again.
     */
    void onServAvailable();

    /**
     * The network is down.
     */
    void onServUnavailable();
}
