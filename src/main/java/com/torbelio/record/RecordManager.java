/*
 * Static holder for the recording module's application Context, debug flag and storage folder
 * name. init must run before getContext, which throws IllegalStateException otherwise. setDebug
 * also switches SwissSdk logging, and getFolderPath joins the external storage directory with the
 * current folder name.
 */
package com.torbelio.record;

import android.content.Context;
import android.os.Environment;

import com.solvifen.swiss.core.SwissSdk;

import java.io.File;

public class RecordManager {
    private static Context context;
    private static String folderName = "sabineRecord";

 private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
        SwissSdk.setLogEnabled(DEBUG);
    }
    public static boolean isDebug() {
        return DEBUG;
    }

    public static void init(Context context, String appid, String code) {
        // Keeps the application Context rather than the caller's, so an Activity passed in is not
        // held by the static field.
        RecordManager.context = context.getApplicationContext();
        SwissSdk.initWithAuth(RecordManager.context, appid, code);
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Record not init");
        }
        return context;
    }

    public static void setFolderName(String folderName) {
        RecordManager.folderName = folderName;
    }

    public static String getFolderPath() {
        return Environment.getExternalStorageDirectory() + File.separator + folderName;
    }
}
