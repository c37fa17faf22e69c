/*
 * Base activity that, for its whole lifetime, listens for five app broadcasts and hands each one
 * to an abstract hook the subclass implements: record command, device change, home press, low
 * battery and low storage. onCreate registers the receiver and onDestroy unregisters it, so the
 * hooks can only fire between those two calls. onResume reconnects the device when the service has
 * no device name but one is connected. It also returns the user to the recording screen when a
 * flagged recording is in progress. The back key and onBackPressed both end in onBackCode, which
 * finishes the activity by default.
 */
package com.solvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.torbelio.record.R;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.alaya.util.DeviceUtils;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.util.TaskExecutor;
import com.solvifen.service.RecordManager;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.DeviceProxy;

/**
 * Activity基类
 */
public abstract class ABSActivity extends FragmentActivity {

    /**
     * Replaced in onCreate by the concrete subclass's local class name, so log lines name the real
     * activity.
     */
    private String TAG = "ABSActivity";
    /**
     * 当前Activity
     */
    public ABSActivity mAbsActivity;

    /**
     * 设备名
     */
    public String deviceName = "";

    /**
     * 广播接收器
     */
    private CommandReceiver commandReceiver;

    /**
     * 初始化布局
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 跳转到录音界面
     */
    public abstract void jumpToRecordActivity();

    /**
     * 判断是否是录音界面
     *
     * @param className 类名
     */
    public abstract boolean isRecordAudio(String className);

    /**
     * 设备变动
     *
     * @param deviceName 设备名
     */
    public abstract void onDeviceModify(String deviceName);

    /**
     * 低电量
     *
     * @param message 提示信息
     */
    public abstract void onLowBattery(String message);

    /**
     * 低空间
     *
     * @param message 提示信息
     */
    public abstract void onLackStorage(String message);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAbsActivity = this;
        TAG = mAbsActivity.getLocalClassName();
        // Starts as the service's device name. The receiver later overwrites it from the intent
        // extra on record and device-change broadcasts.
        deviceName = SWRecordService.deviceName;
        commandReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ActionNames.ACTION_COMMAND_RECORD);
        intentFilter.addAction(AppConstants.ActionNames.ACTION_MODIFY_DEVICE);
        intentFilter.addAction(AppConstants.ActionNames.ACTION_PRESS_HOME);
        intentFilter.addAction(AppConstants.ActionNames.ACTION_BATTERY_MODIFY);
        intentFilter.addAction(AppConstants.ActionNames.ACTION_USABLE_SPACE);
        // The three-argument form with RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU) on
        // and stops other apps from delivering these actions. Older versions only have the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // An empty name in the service means no device session is known; if a device is physically
        // connected, the proxy is asked to connect.
        if ("".equals(SWRecordService.deviceName) && DeviceUtils.isDeviceConnected()) {
            DeviceProxy.getInstance().connect();
        }
        // The jump happens only while the state is START and the service's isRecording flag is
        // set. The flag is cleared first, so later resumes do not repeat the jump. The jump is
        // skipped when this activity is itself the recording screen.
        if (RecordManager.RecordState.START == RecordManager.recordState) {
            if (!SWRecordService.isRecording) {
                return;
            }
            SWRecordService.isRecording = false;
            String className = mAbsActivity.getComponentName().getClassName();
            if (isRecordAudio(className)) {
                return;
            }
            // Posted 200 ms later through the executor instead of running inside onResume.
            TaskExecutor.getInstance().postDelayed(() ->
                    jumpToRecordActivity(), 200L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling is not started from this
        // key-down; onBackCode runs instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackCode();
    }

    /**
     * 返回键处理
     */
    public void onBackCode() {
        // Default back handling closes the activity. Subclasses override onBackCode to change it,
        // since both onKeyDown and onBackPressed route here.
        finish();
    }

    /**
     * Home键处理
     */
    public void onHomeBack() {
        // By default this only logs; subclasses override it to react to the home-press broadcast.
        Logger.debug(TAG, "onHomeBack");
    }

    /**
     * 蓝牙按键录音
     */
    public void onBlueRecord() {
        Logger.debug(TAG, "onBlueRecord");
        // Reached from the record-command broadcast only after DeviceStateChecker.canRecord has
        // passed.
        jumpToRecordActivity();
    }

    /**
     * 接收命令，执行相关操作
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the actions added to the filter in onCreate arrive here. Each one is compared
            // as constant.equals(action), so a null action matches no branch and does nothing.
            String action = intent.getAction();
            if (AppConstants.ActionNames.ACTION_COMMAND_RECORD.equals(action)) {
                // The extra replaces deviceName before the record check; getStringExtra returns
                // null when the extra is absent.
                deviceName = intent.getStringExtra(AppConstants.ExtraKeys.KEY_DEVICE_NAME);
                if (DeviceStateChecker.canRecord(mAbsActivity)) {
                    onBlueRecord();
                }
            } else if (AppConstants.ActionNames.ACTION_MODIFY_DEVICE.equals(action)) {
                deviceName = intent.getStringExtra(AppConstants.ExtraKeys.KEY_DEVICE_NAME);
                onDeviceModify(deviceName);
            } else if (AppConstants.ActionNames.ACTION_PRESS_HOME.equals(action)) {
                onHomeBack();
            } else if (AppConstants.ActionNames.ACTION_BATTERY_MODIFY.equals(action)) {
                // Battery and storage broadcasts carry no message text, so the hook receives a
                // fixed string resource instead.
                onLowBattery(getString(R.string.str_tip_battary));
            } else if (AppConstants.ActionNames.ACTION_USABLE_SPACE.equals(action)) {
                onLackStorage(getString(R.string.str_tip_usable_space));
            }
        }
    }
}
