/*
 * Application subclass that prepares the app at process start. onCreate sets the VM policy,
 * records the Context and screen mode, and configures RecordManager. It then copies bundled web
 * assets into the server root, registers template tags and cached error pages, initialises OkGo,
 * clears stored head images and starts SWRecordService. The web server service is not started
 * here: startWsService and stopWsService send the intent built in onCreate, so they rely on
 * onCreate having run. Static fields hold app-wide flags, such as whether the firmware prompt was
 * shown or an update was declined, read and written through static accessors.
 */
package com.torbelio.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.lzy.okgo.OkGo;
import com.torbelio.library.storage.MediaFileUtils;
import com.torbelio.record.RecordManager;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.wifi.jangod.lib.tag.ResColorTag;
import com.torbelio.wifi.jangod.lib.tag.ResStrTag;
import com.torbelio.wifi.jangod.lib.tag.UUIDTag;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.serv.TempCacheFilter;
import com.torbelio.wifi.ws.util.CopyUtil;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.solvifen.service.SWRecordService;

import java.io.IOException;

import net.asfun.jangod.lib.TagLibrary;

public class KsongApplication extends ApiApplication {

    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    private Intent wsIntent;

    private static KsongApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        appContext = getApplicationContext();
        instance = this;
        RecordManager.setDebug(true);
        RecordManager.setFolderName("xiaomi_Kge");
        isFullScreen = DisplayUtil.isFullScreen();
        // setPackage limits the intent to this package, so the action resolves only to this app's
        // own service.
        wsIntent = new Intent(Constants.ACTION_WS_SERVICE);
        wsIntent.setPackage(getPackageName());
        // An IOException during the copy is printed and swallowed, so startup continues even if
        // the web root is incomplete.
        copyWsAssets();
        registerTemplateTags();
        addCacheTemplates();
        OkGo.init(this);

        MediaFileUtils.clearHeadImages(this);
        Intent intent = new Intent(appContext, SWRecordService.class);
        // From Android O on, background service starts are restricted, so the record service is
        // started as a foreground service there and with startService on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

    }


    /**
     * Returns the object saved in onCreate once that has run.
     */
    public static synchronized KsongApplication getInstance() {
        if (instance == null) {
            instance = new KsongApplication();
        }
        return instance;
    }


    /**
     * 启动WS服务
     */
    public void startWsService() {
        startService(wsIntent);
    }

    /**
     * 关闭WS服务
     */
    public void stopWsService() {
        stopService(wsIntent);
    }

    /**
     * 拷贝web资源
     */
    private void copyWsAssets() {
        CopyUtil cp = new CopyUtil(getApplicationContext());
        try {
            cp.assetsCopy("ws", Constants.Config.SERV_ROOT_DIR, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册模板标签
     */
    private void registerTemplateTags() {
        TagLibrary.addTag(new ResStrTag());
        TagLibrary.addTag(new ResColorTag());
        TagLibrary.addTag(new UUIDTag());
    }

    /**
     * 添加服务器页面缓存模版
     */
    private void addCacheTemplates() {
        TempCacheFilter.addCacheTemps("403.html", "404.html", "503.html");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a collection from the VM after the framework callback when the system reports
        // low memory.
        System.gc();
    }


    private static Context appContext;//全局Context

    public static boolean isFullScreen;

    private static boolean firmwarePromptShown = false;
    private static boolean apkUpdateDeclined = false;
    /**
     * Starts as an empty string rather than null, so getPendingValue returns non-null until a
     * caller stores null.
     */
    private static String pendingValue = "";
    public static boolean flagThree = false;

    public static boolean isFirmwarePromptShown() {
        return firmwarePromptShown;
    }

    public static void setFirmwarePromptShown(boolean firmwarePromptShown) {
        KsongApplication.firmwarePromptShown = firmwarePromptShown;
    }

    public static boolean isApkUpdateDeclined() {
        return apkUpdateDeclined;
    }

    public static void setApkUpdateDeclined(boolean apkUpdateDeclined) {
        KsongApplication.apkUpdateDeclined = apkUpdateDeclined;
    }

    public static String getPendingValue() {
        return pendingValue;
    }

    public static void setPendingValue(String pendingValue) {
        KsongApplication.pendingValue = pendingValue;
    }

    /**
     * Null until setNewVersionInfo is called.
     */
    private static DownloadInfo newVersionInfo;

    public static DownloadInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    public static void setNewVersionInfo(DownloadInfo newVersionInfo) {
        KsongApplication.newVersionInfo = newVersionInfo;
    }
}
