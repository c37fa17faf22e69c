/*
 * Base for recording screens: it owns a recorder that the subclass builds, starts and stops takes,
 * and drives the UI effects of a take, which are a screen wake lock, a blinking animation and an
 * elapsed-time label. Recorder callbacks and timer ticks all pass through one handler, so stop
 * handling, file-path capture and time updates run on the handler's thread in arrival order. A
 * device change stops any running take and builds a new recorder. On resume, a take still marked
 * as started is continued, or a new one starts when the screen was launched with auto_record. The
 * stopRequested flag decides, when a stop is reported, whether the finished file goes to
 * onRecordSaved.
 */
package com.torbelio.voice.mobile.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.support.SceneUtil;
import com.torbelio.voice.mobile.widget.voicemodify.DialogHelper;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.recorder.RecordCallback;
import com.solvifen.recorder.RecordController;
import com.solvifen.service.RecordManager;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.util.WeakHandler;
import com.xiaomi.maiba.R;

/**
 * 录音基类
 */

public abstract class AbsRecordActivity extends BaseActivity implements RecordCallback {

    /**
     * Static, so every instance sees it; when it is set, the next restoreRecordingState clears it
     * and builds a fresh recorder before continuing.
     */
    protected static boolean pendingRecreate;

    protected static final int MSG_UPDATE_TIME = 3000;

    protected static final int MSG_RECORD_STOPPED = 3001;

    protected static final int MSG_RECORD_STARTED = 3002;
    protected static final int REQUEST_REVERT = 3003;

    /**
     * A take longer than 5,000 ms triggers onRecordThresholdReached once.
     */
    private static final long THRESHOLD_MS = 5 * 1000;
    protected RecordController recordController;
    protected AlphaAnimation alphaAnimation;
    protected boolean autoRecord;

    protected TextView timeView;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean pendingFlag = false;
    /**
     * Set by toggleRecord, by a device change and by a manual stop report; when it is true at
     * stop, handleRecordStopped clears it and skips onRecordSaved.
     */
    private boolean stopRequested = false;
    protected String filePath = "";
    protected long totalTime = 0;
    /**
     * Reset at each start, so the timer fires the threshold hook at most once per take.
     */
    private boolean thresholdReached = false;

    /**
     * Message codes not matched below go to handleMessage, so subclasses can post their own
     * messages through this handler.
     */
    protected Handler handler = new WeakHandler<AbsRecordActivity>(this) {
        @Override
        public void onMessage(Message msg, AbsRecordActivity activity) {

            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if (activity.recordController == null || activity.timeView == null) {
                        return;
                    }

                    // Takes the count from the recorder itself and re-arms every 500 ms while
                    // recording; for example, the first tick past 5,000 ms updates the label and
                    // runs the threshold hook.
                    activity.totalTime = activity.recordController.getTotalTime();
                    activity.timeView.setText(TimeUtils.formatHoursMinutesSeconds(activity.totalTime));
                    if (activity.isRecording()) {
                        activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
                    }
                    if (!activity.thresholdReached && activity.totalTime > THRESHOLD_MS) {
                        // Runs on the enclosing activity, the same instance that is passed in as
                        // activity.
                        onRecordThresholdReached();
                        activity.thresholdReached = true;
                    }

                    break;
                case MSG_RECORD_STOPPED:
                    activity.handleRecordStopped();
                    break;
                case MSG_RECORD_STARTED:
                    // The path is read only after a successful start report, so filePath belongs
                    // to the current take.
                    activity.resetFilePath();
                    activity.filePath = activity.recordController.getFilePath();
                    break;
                default:
                    activity.handleMessage(msg);
                    break;
            }

        }
    };

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreRecordingState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance that is launched again can request auto-recording; the next
        // onResume consumes the flag.
        this.autoRecord = intent.getBooleanExtra("auto_record", false);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initData() {
        this.autoRecord = getIntent().getBooleanExtra("auto_record", false);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Not reference counted, so one release undoes any number of acquires made by repeated
        // starts.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");

        wakeLock.setReferenceCounted(false);
        alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha);

        // Builds the first recorder through the same path that later device changes use.
        onDeviceModify(super.deviceName);
    }

    /**
     * With auto_record it clears the flag and, after 800 ms, either continues a take that
     * RecordManager still reports as started or starts a new one through toggleRecord(false).
     * Without it, only a take still marked as started is continued. In both branches the recording
     * UI turns on only if continueRecording succeeds.
     */
    private void restoreRecordingState() {
        if (autoRecord) {
            autoRecord = false;

            if (pendingRecreate) {
                pendingRecreate = false;
                recordController = createRecordController();
                onDeviceChanged(deviceName);
            }

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked when the delayed task runs, not when it was posted.
                        if (RecordManager.RecordState.START == RecordManager.recordState) {
                            if (recordController.continueRecording()) {
                                updateRecordingUi(true);
                            }
                        } else {
                            toggleRecord(false);
                        }
                    }
                }, 800);
            }

        } else {
            if (RecordManager.RecordState.START == RecordManager.recordState) {
                if (pendingRecreate) {
                    pendingRecreate = false;
                    recordController = createRecordController();
                    onDeviceChanged(deviceName);
                }

                if (recordController.continueRecording()) {
                    updateRecordingUi(true);
                }
            }

        }
    }


    @Override
    public void onSurfaceReady(boolean ready) {

    }

    @Override
    public void onDeviceModify(String deviceName) {
        super.onDeviceModify(deviceName);
        if (isRecording()) {
            // Marking the stop as requested keeps this interrupted take from reaching
            // onRecordSaved.
            stopRequested = true;
            recordController.stop();
            ToastUtils.show(R.string.str_record_stop_modify);
        }
        // Passes only when deviceName is non-empty.
        if (!"".contains(deviceName)) {
            SceneUtil.applyCurrentScene();
        }


        // The recorder is replaced after any take on the old one has been stopped.
        recordController = createRecordController();
        onDeviceChanged(deviceName);
    }

    protected abstract void onDeviceChanged(String deviceName);

    @Override
    public void onBlueRecord() {
        // Open dialogs are closed first; passing true marks any stop made here as requested.
        DialogHelper.dismissAll();
        toggleRecord(true);
    }

    /**
     * Synchronized on the activity, so two callers cannot interleave the check with the start or
     * stop. It does nothing when no recorder exists, and a start is also skipped while a camera
     * countdown or wave drawing is active.
     */
    protected synchronized void toggleRecord(boolean stop) {
        this.stopRequested = stop;
        // 避免快速连续录制，间隔不足 800 毫秒时忽略
        if (recordController != null && !TimeUtils.isThrottledA(800L)) {
            if (!isRecording()) {
                if (CameraRecordGLSurfaceView.countdownActive || AudioWave.drawingWave) {
                    return;
                }
                startRecordingInternal();

            } else {

                stopRecordingInternal();
            }
        }
    }

    protected void resetFilePath() {
        filePath = "";
    }

    /**
     * The UI is always reset first; a requested stop then ends here, while an unrequested one
     * hands the captured path to onRecordSaved.
     */
    private void handleRecordStopped() {
        updateRecordingUi(false);

        if (stopRequested) {
            stopRequested = false;
            return;
        }

        onRecordSaved(filePath);
    }

    protected void onRecordSaved(String filePath) {

    }

    protected abstract RecordController createRecordController();

    protected void startRecordingInternal() {
        // Counters and UI are reset only when the recorder accepts the start. filePath is cleared
        // here and filled later by the MSG_RECORD_STARTED message.
        if (recordController.startRecording(false)) {
            resetFilePath();
            thresholdReached = false;
            updateRecordingUi(true);
            totalTime = 0;
        }
    }

    protected void stopRecordingInternal() {
        if (recordController != null) {
            recordController.stop();
        }

        // A take stopped before 5,000 ms still fires the hook here, so it runs once per take
        // whether the take is short or long.
        if (!thresholdReached) {
            onRecordThresholdReached();
        }
    }

    public void onRecordThresholdReached() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK. A REQUEST_REVERT result that carries key_basic=true sends the
        // revert effect to the device.
        if (-1 == resultCode) {
            if (REQUEST_REVERT == requestCode) {
                if (null != data && data.getBooleanExtra("key_basic", false)) {

                    DeviceProxy.getInstance().sendEffectCommand(EffectCommand.REVERT);
                }
            }
        }
    }

    /**
     * The stop branch undoes each part of the start branch. It also zeroes the label and drops
     * pending ticks, so no late tick rewrites the label.
     */
    private void updateRecordingUi(boolean start) {
        if (start) {
            if (null != wakeLock) {
                wakeLock.acquire();
            }
            if (null != alphaAnimation) {
                alphaAnimation.start();
            }
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
            onRecordingStarted();
        } else {
            if (null != wakeLock) {
                wakeLock.release();
            }
            if (null != alphaAnimation) {
                alphaAnimation.cancel();
            }
            if (timeView != null) {
                timeView.setText(TimeUtils.formatHoursMinutesSeconds(0));
            }
            handler.removeMessages(MSG_UPDATE_TIME);

            onRecordingStopped();
        }
    }

    protected abstract void onRecordingStarted();

    protected abstract void onRecordingStopped();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only the first event of a held key is broadcast, not its auto-repeats; the key still
            // goes on to the default handling.
            if (event.getRepeatCount() == 0) {
                mAbsActivity.sendBroadcast(new Intent("action_volume_modify_alaya"));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives handler messages whose code matches none of the cases above; it is empty by
     * default.
     */
    public void handleMessage(Message msg) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Runs after super.onDestroy and frees the mic last. Nulling the animation and wake lock makes
     * the null checks in updateRecordingUi skip them if a stop report is handled afterwards.
     */
    private void releaseResources() {
        if (null != alphaAnimation) {
            alphaAnimation.cancel();
            alphaAnimation = null;
        }

        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }


        if (recordController != null && isRecording()) {
            recordController.stop();
        }

        AudioSourceManager.getInstance().releaseMic();
    }

    public boolean isRecording() {
        return recordController != null && recordController.isRecording();
    }

    @Override
    public void onRecordStarted(boolean result) {
        // A failed start posts nothing, so filePath is not refreshed.
        if (!result) {
            return;
        }
        handler.sendEmptyMessage(MSG_RECORD_STARTED);
    }


    @Override
    public void onRecordStopped(boolean manual) {
        // An earlier request wins: after toggleRecord(true), a report with manual=false still
        // skips saving; otherwise the recorder's manual flag decides.
        if (!stopRequested) {
            this.stopRequested = manual;
        }
        handler.sendEmptyMessage(MSG_RECORD_STOPPED);
    }


}
