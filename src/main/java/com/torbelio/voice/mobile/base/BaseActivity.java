/*
 * Shared base for the app's activities. On creation it sets a transparent status bar, names the
 * log tag after the concrete class, and hooks device callbacks for recording state, reverb index
 * and effect level. Those values live in static fields, so every activity reads the latest ones,
 * and one static listener per value can receive forwarded updates. It also builds a title bar on
 * demand from the layout's first view, turns storage and battery warnings into dialogs, and opens
 * the recording screen with auto_record set.
 */
package com.torbelio.voice.mobile.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbelio.library.media.PlaybackController;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.ScreenUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.voicemodify.CommonDialog;
import com.solvifen.ABSActivity;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.listener.OnLevelListener;
import com.solvifen.swiss.listener.OnRecordingListener;

/**
 * @Description:创建一个基类Activity初始化状态栏颜色，以及相关操作
 */
public abstract class BaseActivity extends ABSActivity {


    public BaseActivity mActivity;
    /**
     * Replaced in onCreate by the concrete class's local name.
     */
    public String TAG = "BaseActivity";
    private View titleView;
    public View contentView;
    private TitleBar titleBar;
    private static final String AUTO_RECORD_TAG = "com.torbelio.voice.mobile.ui.RecordActivity";

    /**
     * Last values reported by the device; the static setters can also set them directly.
     */
    private static int reverberValue;
    private static int effectParam;
    public static boolean isDevocalOpen;
    private static OnIndexListener onReverberListener;
    private static OnLevelListener onEffectListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) mAbsActivity;
        ScreenUtils.setTransparentStatusBar(mActivity);
        TAG = mActivity.getLocalClassName();

        // Registered again in each activity's onCreate; every such callback writes the same static
        // flag.
        DeviceProxy.getInstance().addRecordingListener(new OnRecordingListener() {
            @Override
            public void onRecordingChanged(boolean recording) {
                isDevocalOpen = recording;
            }
        });
        DeviceProxy.getInstance().setOnReverberListener(new OnIndexListener() {
            @Override
            public void onIndexChanged(int value) {
                reverberValue = value;
                // Forwarded only when a listener has been set through setOnReverberListener.
                if (onReverberListener != null) {
                    onReverberListener.onIndexChanged(value);
                }

            }
        });

        DeviceProxy.getInstance().setOnEffectListener(new OnLevelListener() {
            @Override
            public void onLevelChanged(int value) {

                effectParam = value;
                if (onEffectListener != null) {
                    onEffectListener.onLevelChanged(value);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void initData() {

    }

    public TitleBar getTitleBar() {

        // The title bar is built on the first call and then reused; the title view is looked up
        // only then.
        if (null == titleView) {
            titleView = getTitleView();
            titleBar = new TitleBar(mActivity, titleView);
        }

        return titleBar;
    }

    protected View getTitleView() {

        if (null == contentView) {
            contentView = findViewById(android.R.id.content);
        }
        // The first child of android.R.id.content is the root of the layout set as content; if no
        // content has been set, getChildAt returns null.
        return ((ViewGroup) contentView).getChildAt(0);
    }

    @Override
    public boolean isRecordAudio(String className) {
        // Compares the exact class name, so a subclass or any other name does not match.
        return AUTO_RECORD_TAG.equals(className);
    }

    @Override
    public void onDeviceModify(String deviceName) {
        Logger.i(TAG, "onDeviceModify deviceName = " + deviceName);

        // The scene is loaded for every name, including an empty one; the delayed mode reset
        // follows only a non-empty name.
        RecordParamUtils.loadScene(deviceName);
        if (!TextUtils.isEmpty(deviceName)) {

            RecordParamUtils.resetModeDelayed();
        }

    }

    @Override
    public void jumpToRecordActivity() {
        // Playback is paused before the recording screen opens; AbsRecordActivity reads the
        // auto_record extra to start a take on resume.
        PlaybackController.getInstance().pause();
        Intent intent = new Intent(mActivity, RecordActivity.class);
        intent.putExtra("auto_record", true);
        startActivity(intent);
    }

    @Override
    public void onLackStorage(String tips) {
        CommonDialog.showMessage(mActivity, tips);
    }

    @Override
    public void onLowBattery(String tips) {
        CommonDialog.showMessage(mActivity, tips);
    }

    public static int getReverberValue() {
        return reverberValue;
    }

    public static void setReverberValue(int reverberValue) {
        BaseActivity.reverberValue = reverberValue;
    }

    public static int getEffectParam() {
        return effectParam;
    }

    public static void setEffectParam(int effectParam) {
        BaseActivity.effectParam = effectParam;
    }

    public static void setOnEffectListener(OnLevelListener onEffectListener) {
        BaseActivity.onEffectListener = onEffectListener;
    }

    public static void setOnReverberListener(OnIndexListener onReverberListener) {
        BaseActivity.onReverberListener = onReverberListener;
    }
}
