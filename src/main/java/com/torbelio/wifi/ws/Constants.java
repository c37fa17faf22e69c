package com.torbelio.wifi.ws;

import com.torbelio.voice.KsongApplication;

import java.io.File;

/**
 * Names shared by the web-server service, its receiver and the screens.
 */
public class Constants {

    /**
     * The action the web-server service is declared, started and bound with.
     */
    public static final String ACTION_WS_SERVICE = "org.join.service.WS";

    /**
     * Broadcasts from the service to {@link com.torbelio.wifi.ws.receiver.WSReceiver}.
     */
    public static final String ACTION_SERV_STARTED = "com.torbelio.wifi.ws.SERV_STARTED";
    public static final String ACTION_SERV_STOPPED = "com.torbelio.wifi.ws.SERV_STOPPED";
    public static final String ACTION_SERV_ERROR = "com.torbelio.wifi.ws.SERV_ERROR";
    public static final String ACTION_FILE_UPDATE = "com.torbelio.wifi.ws.FILE_UPDATE";
    public static final String ACTION_FILE_UPLOADED = "com.torbelio.wifi.ws.FILE_UPLOADED";
    public static final String ACTION_FILE_DELETED = "com.torbelio.wifi.ws.FILE_DELETED";

    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_BYTES_READ = "bytesRead";
    public static final String EXTRA_CONTENT_LENGTH = "contentLength";
    public static final String EXTRA_ITEMS = "items";

    /**
     * The server could not listen on {@link Config#PORT}.
     */
    public static final int ERROR_START = 1;

    public static class Config {

        public static final int PORT = 8088;

        /**
         * Where the "ws" assets are copied at start and the server reads its page templates from.
         * Read once, after the application has started.
         */
        public static final String SERV_ROOT_DIR = KsongApplication.getInstance().getFilesDir() + File.separator + "ws";
    }
}
