/*
 * Runs a firmware update from one fixed file in a dialog anchored to the bottom of the screen.
 * build must be called before show, clicks or callbacks, since it creates the dialog and binds the
 * views the handler writes to. DeviceProxy's callbacks become messages for the handler, which
 * updates the views on its own looper's thread and raises or lowers
 * SWRecordService.isFirmwareUpdating. While updating is true the back key is swallowed, and after
 * success a 30-second countdown on a Timer thread updates the title each second and then dismisses
 * the dialog.
 */
package com.torbelio.library.audio.firmware;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.support.AnimatorUtil;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.core.model.ProgressResult;
import com.xiaomi.maiba.R;

import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateDialog implements View.OnClickListener, OnProgressListener {


    private TextView tipText;
    private TextView titleText;
    private ProgressBar progressBar;

    private Context context;
    private Button updateButton;
    private Dialog dialog;
    private View cancelView;
    private String firmwareFileName = StoragePaths.CACHE_DIR + "MiKSet_0425.ota";
    /**
     * 是否正在固件更新中
     */
    private boolean updating = false;
    /**
     * Seconds left in the success countdown; the Timer thread decrements it and the handler reads
     * it when formatting the title.
     */
    private int count = 30;


    /**
     * The no-argument constructor binds the handler to the looper of the constructing thread, so
     * this object must be created on a thread that has one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_IDLE:
                    break;
                case MSG_PREPARE:
                    break;
                case MSG_START:
                    SWRecordService.isFirmwareUpdating=true;
                    break;
                case MSG_PROGRESS:
                    // The fraction from onProgress is scaled to bar units: 512 of 1024 gives 0.5,
                    // drawn as 150 of 300.
                    double progress = (double) msg.obj;
                    progressBar.setProgress((int) (progress * PROGRESS_MAX));
                    break;
                case MSG_SUCCESS:
                    SWRecordService.isFirmwareUpdating=false;
                    // Success fills the bar, brings back the cancel view and clears updating, so
                    // the back key works again during the countdown.
                    progressBar.setProgress(PROGRESS_MAX);
                    AnimatorUtil.fadeView(cancelView, true);
                    updating = false;
                    startCountdown();
                    break;
                case MSG_FAILURE:
                    SWRecordService.isFirmwareUpdating=false;
                    String error = (String) msg.obj;
                    ToastUtils.show(context.getString(R.string.str_firmware_update_failed));
                    // Failure shows a toast and dismisses at once; the numeric result carried by
                    // the message is not displayed.
                    cancel();
                    break;
                case MSG_COUNTDOWN:
                    titleText.setText(String.format(context.getString(R.string.str_firmware_wait_upgrade_finish), String.valueOf(count)));
                    break;
            }
        }

    };

    private static final int PROGRESS_MAX = 300;
    private static final int MSG_IDLE = 0;
    private static final int MSG_PREPARE = 1;
    private static final int MSG_START = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_SUCCESS = 4;
    private static final int MSG_FAILURE = 5;
    private static final int MSG_COUNTDOWN = 6;

    public FirmwareUpdateDialog(Context context) {
        this.context = context;
    }

    private void startCountdown() {
        count = 30;
        handler.sendEmptyMessage(MSG_COUNTDOWN);
        // The title shows 30 at once, and each tick after a one-second delay lowers it by one, so
        // 1 appears at 29 seconds and the dialog closes on the tick at 30 seconds.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (count > 1) {
                    count--;
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                } else {
                    // The unqualified cancel here is TimerTask.cancel, which stops further ticks;
                    // the qualified call below dismisses the dialog.
                    cancel();
                    count = 30;
                    FirmwareUpdateDialog.this.cancel();
                }
            }
        }, 1000, 1000);

    }

    public FirmwareUpdateDialog build() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_firmware_update, null);
        bindViews(view);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 80% of the screen width in integer math, for example 864 px on a 1080 px
        // screen.
        lp.width = DisplayUtil.getScreenSizeFromContext().x * 8 / 10;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(lp);
        // Returning true while updating consumes the back key so the dialog stays open; otherwise
        // it dismisses and returns false, leaving the event to default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (updating) {
                    return true;
                }
                cancel();
            }
            return false;
        });
        return this;
    }

    private void bindViews(View view) {
        cancelView = view.findViewById(R.id.iv_cancle);
        tipText = view.findViewById(R.id.tv_firmware_tip);
        titleText = view.findViewById(R.id.tv_firmware_title);
        progressBar = view.findViewById(R.id.pb_progress);
        updateButton = view.findViewById(R.id.update_btn);

        cancelView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancle:
                cancel();
                break;
            case R.id.update_btn:
                startUpdate();
                break;
        }
    }

    private void startUpdate() {
        updating = true;
        tipText.setText(R.string.str_firmware_update);
        titleText.setText(R.string.str_firmware_near_device_tip);
        AnimatorUtil.fadeView(cancelView, false);
        AnimatorUtil.fadeView(updateButton, false);
        AnimatorUtil.fadeView(progressBar, true);
        progressBar.setVisibility(View.VISIBLE);
        // The service flag is raised through the handler, in message order with the progress
        // updates, so a result the call reports at once (NO_FILE) still lowers it.
        handler.sendEmptyMessage(MSG_START);
        DeviceProxy.getInstance().startFirmwareUpdate(firmwareFileName, this);
    }

    @Override
    public void onProgress(long progress, long total) {

        Message message = new Message();
        message.what = MSG_PROGRESS;
        message.obj = (((double) progress) / total);
        handler.sendMessage(message);
    }

    @Override
    public void onProgress(ProgressResult result) {

        // TIME_OUT posts nothing, so the dialog, updating and the service flag stay as they are;
        // any other non-success result is reported as a failure carrying its numeric value.
        if (result == ProgressResult.SUCCESS) {
            handler.sendEmptyMessage(MSG_SUCCESS);
        } else if (result != ProgressResult.TIME_OUT) {

            Message message = new Message();
            message.what = MSG_FAILURE;
            message.obj = String.valueOf(result.getValue());
            handler.sendMessage(message);

        }
    }

}
