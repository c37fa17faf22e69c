package com.torbelio.voice.mobile.base.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbelio.record.RecordManager;

/**
 * The app's base Application: holds the app instance and a main-thread Handler for ApiUtil, and
 * hands the record SDK its context. Touches nothing of StoragePaths, whose folder the subclass sets
 * after this onCreate.
 */
public class ApiApplication extends Application {

    private static ApiApplication appInstance;
    private static Handler handler;

    public static Context getAppInstance() {
        return appInstance;
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        handler = new Handler(Looper.getMainLooper());
        // The app holds no SDK key: the code stays empty.
        RecordManager.init(this, getPackageName(), "");
    }
}
