/*
 * Starts SWRecordService again from a posted Handler task: it builds an Intent from the service's
 * mContext, set in onCreate, and uses startForegroundService on Android O and later, where
 * onCreate calls startForeground.
 */
package com.solvifen.service;

import android.content.Intent;
import android.os.Build;

final class ServiceRestartTask implements Runnable {

    private final SWRecordService service;

    private ServiceRestartTask(SWRecordService service) {
        this.service = service;
    }

    public static Runnable createRestartTask(SWRecordService service) {
        return new ServiceRestartTask(service);
    }

    @Override
    public void run() {
        Intent intent = new Intent(service.mContext, SWRecordService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForegroundService(intent);
        } else {
            service.startService(intent);
        }
    }
}
