/*
 * Runs a long-lived Android service that reacts to a connected recording device: its button
 * presses start or stop recording through RecordManager, or are passed on as broadcasts when the
 * app is in front. DeviceStateListener and BatteryListener are added to DeviceProxy on each
 * onStartCommand and keep the static device name, firmware version and battery level current, with
 * a single alert on low battery. A Timer checks free storage and stops recording when space runs
 * low. Static fields share recording and device state with other classes, and onDestroy and
 * onLowMemory post ServiceRestartTask to start the service again.
 */
package com.solvifen.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torbelio.record.R;
import com.solvifen.AppConstants;
import com.solvifen.alaya.output.AudioWriter;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.util.TaskExecutor;
import com.solvifen.alaya.video.media.VideoUtils;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnVolumeListener;

import java.util.Timer;
import java.util.TimerTask;

public class SWRecordService extends Service {
    private static final String TAG = "SWRecordService";
    //设备号
    public static String deviceName = "";
    private ScreenStateReceiver screenReceiver;
    private DeviceStateListener deviceListener;
    private BatteryListener batteryListener;
    private IntentFilter screenFilter;
    public static RecordManager recordManager;//录音管理类
    public static boolean isRecording = false;//设备操作的录音

    /**
     * Firmware version with its dots removed; stays -1 until a connected device reports a
     * non-empty version.
     */
    public static int deviceVersion = -1;
    public static int deviceBattery = 0;
    public static boolean isFirmwareUpdating = false;
    Context mContext;
    private SoundPool soundPool;
    private int beep;
    private Vibrator vibrator;
    private boolean screenLocked = false;
    public static AudioWriter currentFile;//当前录音文件
    /**
     * Reset on each onStartCommand, so the low battery alert fires at most once per start.
     */
    private boolean lowBatteryAlerted = false;
    boolean lowSpaceAlerted = false;
    private Timer spaceTimer;
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e(TAG, "onCreate");
        // On Android O and later a service started with startForegroundService must call
        // startForeground soon, which ServiceRestartTask relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        mContext = this;
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        beep = soundPool.load(mContext, R.raw.beep, 1);

        vibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        registerScreenReceiver();
        deviceListener = new DeviceStateListener();
        batteryListener = new BatteryListener();
        recordManager = new RecordManager();
        // The listener copies each newly opened writer into the static currentFile, so other
        // classes can read which file is being recorded.
        recordManager.setFileListener(new RecordManager.RecordFileListener() {
            @Override
            public void onRecordFileCreated(AudioWriter file) {
                currentFile = file;
                Logger.i(TAG, "currentFileName = " + currentFile.getFileName());
            }
        });
    }

    /**
     * 设备状态监听类
     */
    class DeviceStateListener implements OnEventListener {

        @Override
        public void onStatus(String name, boolean connect) {
            Logger.i(TAG, "onDeviceState, deviceName = " + name);
            // Stored before the checks below, so an empty name is also seen by RecordLoopTask,
            // which then ends its loop.
            deviceName = name;
            AudioSourceManager.getInstance().selectDevice(deviceName);
            broadcastDeviceAction(AppConstants.ActionNames.ACTION_MODIFY_DEVICE);
            // Losing the device during a recording stops it and saves the file through
            // requestStop(true).
            if ((TextUtils.isEmpty(deviceName) || !connect) && RecordManager.recordState == RecordManager.RecordState.START) {
                //设备不存在正在录音
                isRecording = false;
                recordManager.requestStop(true);
            }
            if (!connect) {
                return;
            }
            String firmwareVersion = DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion();
            if (!TextUtils.isEmpty(firmwareVersion)) {
                // Dots are removed before parsing, so "1.2.3" becomes 123; any other non-digit
                // character makes parseInt throw.
                deviceVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
            }
            Logger.i(TAG, "deviceVision = " + deviceVersion);
        }

        @Override
        public void onOpen() {
            // Presses are ignored with no device, while isFirmwareUpdating is set, or when
            // VideoUtils.shouldThrottle(1100L) flags them.
            if (TextUtils.isEmpty(deviceName)) {
                return;
            }
            if (isFirmwareUpdating) {
                return;
            }
            if (VideoUtils.shouldThrottle(1100L)) {
                return;
            }
            // In the background the press toggles recording here; in the foreground it is handed
            // to the UI by broadcast.
            if (DeviceStateChecker.isBackground(mContext)) {
                Logger.i(TAG, "后台");
                // If another recorder is active, the press only clears the AudioRecordManager flag
                // and leaves this service's recording as it is.
                if ((AudioSourceManager.getInstance().isRecording() || AudioRecordManager.recording)) {
                    AudioRecordManager.recording = false;
                } else {
                    SWRecordService.this.toggleRecord();
                }
            } else {
                Logger.i(TAG, "前端");
                if (RecordManager.recordState == RecordManager.RecordState.START) {
                    // While recording, the command broadcast is delayed 500 ms; when stopped it
                    // goes out at once.
                    TaskExecutor.getInstance().postDelayed(() -> {
                        broadcastDeviceAction(AppConstants.ActionNames.ACTION_COMMAND_RECORD);
                    }, 500L);
                } else {
                    broadcastDeviceAction(AppConstants.ActionNames.ACTION_COMMAND_RECORD);
                }
            }
        }

        @Override
        public void onMessage(String s) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * Called from onCreate, and the receiver is unregistered again in onDestroy.
     */
    public void registerScreenReceiver() {
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver();
        mContext.registerReceiver(screenReceiver, screenFilter);
    }

    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the four actions added in registerScreenReceiver reach this switch.
            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    // Only the home key reason is passed on; turning the screen off sends the same
                    // ACTION_PRESS_HOME broadcast.
                    if ("homekey".equals(reason)) {
                        broadcastDeviceAction(AppConstants.ActionNames.ACTION_PRESS_HOME);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    screenLocked = false;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    screenLocked = true;
                    Logger.e(TAG, "锁屏");
                    broadcastDeviceAction(AppConstants.ActionNames.ACTION_PRESS_HOME);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    screenLocked = false;
                    break;
            }
        }
    }

    /**
     * Runs on every start, including restarts. It resets the alert flags, re-inits the manager,
     * replaces the space check Timer and adds the device listeners. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e(TAG, "onStartCommand");
        lowBatteryAlerted = false;
        isFirmwareUpdating = false;
        recordManager.init(mContext);
        startSpaceMonitor();
        DeviceProxy.getInstance().addOnEventListener(deviceListener);
        DeviceProxy.getInstance().addVolumeListener(batteryListener);
        return START_STICKY;
    }

    private void broadcastDeviceAction(String action) {
        Intent intent = new Intent(action);
        // Every device broadcast carries the current device name, which may be empty.
        intent.putExtra(AppConstants.ExtraKeys.KEY_DEVICE_NAME, deviceName);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class BatteryListener implements OnVolumeListener {
        @Override
        public void onVolumeChanged(int level) {
            deviceBattery = level;
            Logger.i(TAG, "deviceBattery = " + deviceBattery);
            // At 20 or below the beep plays at rate 2, which is double speed, and the vibration
            // waits 500 ms, then vibrates 2000 ms without repeating.
            if (deviceBattery <= 20 && !lowBatteryAlerted) {
                soundPool.play(beep, 1, 1, 0, 0, 2);
                vibrator.vibrate(new long[]{500, 2000}, -1);

                lowBatteryAlerted = true;
                // The UI broadcast goes out only when the app is in front, but the flag is set
                // either way, so a background alert is not repeated.
                if (!DeviceStateChecker.isBackground(mContext)) {
                    lowBatteryAlerted = true;
                    sendBroadcast(new Intent(AppConstants.ActionNames.ACTION_BATTERY_MODIFY));
                }
            }
        }
    }

    //录音指令
    private void toggleRecord() {
        if (recordManager == null) return;
        // Starting clears currentFile first, so it stays null until the listener set in onCreate
        // receives the new writer; stopping saves the file.
        if (RecordManager.RecordState.STOP == RecordManager.recordState) {
            currentFile = null;
            recordManager.start();
            isRecording = true;
        } else {
            isRecording = false;
            recordManager.requestStop(true);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // If the service does stop, onDestroy then posts a restart.
        stopService();
    }

    @Override
    public void onLowMemory() {
        // Low memory posts a restart without stopping the service first.
        scheduleRestart();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "com.xiaomi.maiba";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Notification id 2; stopService passes the same number to stopSelf.
        startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroy");
        unregisterReceiver(screenReceiver);
        screenFilter = null;
        screenReceiver = null;
        deviceListener = null;
        batteryListener = null;
        if (soundPool != null) {
            soundPool.release();
        }
        if (spaceTimer != null) {
            spaceTimer.cancel();
        }
        // The restart is posted after the receiver, sounds and timer are released and runs 500 ms
        // later.
        scheduleRestart();
    }

    /**
     * 安排重启任务
     */
    public void scheduleRestart() {
        // new Handler() uses the calling thread's Looper; the lifecycle callbacks that call this
        // run on the main thread, which has one.
        new Handler().postDelayed(ServiceRestartTask.createRestartTask(this), 500);
    }

    /**
     * 停止服务
     */
    public void stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            // stopSelf(int) stops the service only if 2 is the most recent start id passed to
            // onStartCommand.
            stopSelf(2);
        } else {
            stopSelf(2);
        }
    }

    private void startSpaceMonitor() {
        lowSpaceAlerted = false;
        // First check after 2 s, then every 300000 ms (5 min), on the Timer thread. The limit is
        // 200 * 1024 * 1024 = 209,715,200 bytes. The broadcast goes out once per onStartCommand.
        // The Timer of an earlier start is cancelled first.
        if (spaceTimer != null) {
            spaceTimer.cancel();
        }
        spaceTimer = new Timer();
        spaceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Free space on the external storage root, in bytes.
                long size = Environment.getExternalStorageDirectory().getUsableSpace();
                if (size < 200L * 1024L * 1024L) {
                    // Low space also clears the AudioRecordManager flag and, when this service is
                    // recording, stops and saves it through toggleRecord on the Timer thread.
                    if ((AudioSourceManager.getInstance().isRecording() || AudioRecordManager.recording)) {
                        AudioRecordManager.recording = false;
                    }
                    if (RecordManager.recordState == RecordManager.RecordState.START) toggleRecord();
                    if (!lowSpaceAlerted) {
                        lowSpaceAlerted = true;
                        mContext.sendBroadcast(new Intent(AppConstants.ActionNames.ACTION_USABLE_SPACE));
                    }
                }
            }
        }, 2000, 300000);
    }
}
