package com.torbelio.wifi.ws.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.service.WebService;

/**
 * Base of the screens that run the web server: binds the web-server service and has it serve the
 * given folders while bound.
 */
public abstract class WebServActivity extends BaseActivity {

    /**
     * Null until the service is connected, and again after unbinding.
     */
    protected WebService webService;

    private boolean isBound = false;
    private String rootDir;
    private String[] appointDirs;

    private final ServiceConnection servConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webService = ((WebService.LocalBinder) service).getService();
            webService.startServer(rootDir, appointDirs);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webService = null;
        }
    };

    /**
     * Binds the service and has it serve rootDir, limited to appointDirs. Called again while bound,
     * it only starts the server if it is not running.
     */
    protected void doBindService(String rootDir, String[] appointDirs) {
        this.rootDir = rootDir;
        this.appointDirs = appointDirs;
        if (isBound) {
            if (webService != null) {
                webService.startServer(rootDir, appointDirs);
            }
            return;
        }
        Intent intent = new Intent(Constants.ACTION_WS_SERVICE).setPackage(getPackageName());
        isBound = bindService(intent, servConnection, BIND_AUTO_CREATE);
    }

    /**
     * Stops the server and unbinds the service; does nothing when not bound.
     */
    protected void doUnbindService() {
        if (webService != null) {
            webService.stopServer();
            webService = null;
        }
        if (isBound) {
            unbindService(servConnection);
            isBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
}
