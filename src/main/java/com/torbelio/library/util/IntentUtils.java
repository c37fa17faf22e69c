/*
 * Launches other apps through intents and checks whether a package is installed. uploadFile hands
 * a file path to whatever app handles a custom-scheme URL, and openMarketDetail opens a store page
 * through the market scheme. Both set FLAG_ACTIVITY_NEW_TASK so that any Context, not only an
 * Activity, can start them. A missing handler is caught rather than left to crash the caller.
 */
package com.torbelio.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class IntentUtils {

    public static void uploadFile(Context context, String path) {
        // Only path varies between calls; action and type are fixed query values.
        String url = "qmkege://kege.com?action=" + "otherUpload" + "&path=" + path + "&type=" + "audio/video";

        Intent it = new Intent();
        it.setData(Uri.parse(url));
        // Needed when context is not an Activity, since starting an activity from such a context
        // without a new task fails.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an app for the scheme, startActivity throws; the upload is then not started.
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断应用是否已安装
     *
     * @param context     上下文：如Activity，Service，Broadcast等
     * @param packageName 应用的包名
     * @return true 已安装    false 未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean result = false;
        // A null or empty name skips the lookup and reports not installed.
        if (packageName != null && !"".equals(packageName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (info != null) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The package manager throws for an unknown package name, which here means not
                // installed.
                return false;
            }
        }
        return result;
    }

    /**
     * 跳转到应用市场app详情界面
     *
     * @param appPkg  App的包名
     */
    public static void openMarketDetail(Context context, String appPkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start, including no app for the market scheme, ends in a short toast
            // instead of a crash.
            Toast.makeText(context, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
