package com.torbelio.wifi.ws.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.serv.WebServer;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The web-server service, declared with the action {@link Constants#ACTION_WS_SERVICE}. A screen
 * binds it and asks it to serve; it reports what happens as broadcasts to
 * {@link com.torbelio.wifi.ws.receiver.WSReceiver}.
 */
public class WebService extends Service {

    private final IBinder binder = new LocalBinder();
    private WebServer server;

    public class LocalBinder extends Binder {
        public WebService getService() {
            return WebService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Serves rootDir, limited to appointDirs, on {@link Constants.Config#PORT}. Does nothing while
     * the server already runs.
     */
    public synchronized void startServer(String rootDir, String[] appointDirs) {
        if (isRunning()) {
            return;
        }
        server = new WebServer(this, rootDir, appointDirs);
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            broadcast(new Intent(Constants.ACTION_SERV_STARTED));
        } catch (IOException e) {
            server = null;
            broadcast(new Intent(Constants.ACTION_SERV_ERROR).putExtra(Constants.EXTRA_ERROR_CODE, Constants.ERROR_START));
        }
    }

    public synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            broadcast(new Intent(Constants.ACTION_SERV_STOPPED));
        }
    }

    public synchronized boolean isRunning() {
        return server != null && server.isAlive();
    }

    /**
     * Sends the intent to this app's receivers only.
     */
    public void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }
}
