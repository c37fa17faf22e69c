/*
 * Static entry points that build and show the app's dialogs: interruption and exit notices, the
 * firmware prompt, the scene mode, custom scene and scene detail dialogs, and the app update
 * dialog. Static fields keep the most recent dialog of several kinds, so that dismissAll and
 * dismissRecordingDialog can close them later from anywhere. The firmware prompt is shown at most
 * once while the application's prompt-shown flag stays set, and only for a connected device whose
 * name and firmware version match. getDeviceType maps a device name to the scene type number that
 * BaseDialog.setDeviceName stores.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.library.audio.firmware.FirmwareUpdateDialog;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.util.Utils;
import com.xiaomi.maiba.R;

public class DialogHelper {

    /**
     * Holds the last record-mode or custom dialog. Showing a new one replaces this reference
     * without dismissing the previous dialog.
     */
    private static BaseDialog currentDialog;
    private static SceneDetailDialog sceneDialog;
    private static FirmwareUpdateDialog recordingDialog;
    private static UpdateDialog updateDialog;

    /**
     * 弹出录制中断提示框
     */
    public static void showInterruptionDialog(Activity context) {
        // The message is the front text, the current date and time, and the after text joined
        // together.
        String interrupMsg =
                ResourceUtil.getString(R.string.dialog_record_video_interruption_front_body) +
                        TimeUtils.getCurrentDateTime() +
                        ResourceUtil.getString(R.string.dialog_record_video_interruption_after_body);
        new CommonDialog(context)
                .setMessageText(interrupMsg)
                .setConfirmButton(null, ResourceUtil.getString(R.string.dialog_bt_confirm))
                .showDialog();
    }

    public static void showExitDialog(Activity context, View.OnClickListener confirmListener) {
        new CommonDialog(context)
                .setMessageText(ResourceUtil.getString(R.string.record_audio_alaya_recording_sure_to_exit))
                .setCancelButton(null, ResourceUtil.getString(R.string.cancel))
                .setConfirmButton(confirmListener, ResourceUtil.getString(R.string.ok))
                .showDialog();
    }

    /**
     * 尝试弹出升级提示框
     * @return 是否弹出升级提示框
     */
    public static boolean tryShowKsongDialog(Activity context) {
        // Once the prompt has been shown, it is not shown again while the flag holds.
        if (KsongApplication.isFirmwarePromptShown()) {
            return false;
        }
        // An empty or null static device name means no device is connected, so no prompt is shown.
        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
            return false;
        }
        if (SWRecordService.deviceName.contains("星河K歌")) {
            // Only a positive result from compareVersions with "0.4.20" against the device
            // firmware shows the prompt. Setting the flag afterwards makes every later call return
            // false at the first check.
            if (Utils.compareVersions("0.4.20", DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion()) > 0) {
                recordingDialog = new FirmwareUpdateDialog(context).build();
                recordingDialog.show();
                KsongApplication.setFirmwarePromptShown(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭升级提示框
     */
    public static void dismissRecordingDialog() {
        if (recordingDialog != null) {
            // Cancels the dialog and clears the reference, so a second call does nothing.
            recordingDialog.cancel();
            recordingDialog = null;
        }
    }

    //    人声场景模式弹框
    public static void showRecordModeDialog(Activity context,
                                            boolean isSelectable,
                                            String deviceName,
                                            DismissListener dismissListener) {

        // setSelectable must come first because it is the only call here that returns
        // RecordModeDialog. Once setDismissListener returns BaseDialog, only BaseDialog methods
        // can follow. setDeviceName also updates RecordParamUtils.sceneType at this point.
        currentDialog = new RecordModeDialog(context)
                .setSelectable(isSelectable)
                .setDismissListener(dismissListener)
                .setDeviceName(deviceName);
        currentDialog.showDialog();
    }

    //    人声自建场景模式弹框
    public static void showCustomDialog(Activity context,
                                            boolean isSelectable,
                                            DismissListener dismissListener) {

        currentDialog = new VoiceModifyPopup(context)
                .setEnabled(isSelectable)
                .setDismissListener(dismissListener);
        currentDialog.showDialog();
    }

    //    人声场景详情模式弹框
    public static void showSceneDialog(Activity context, int index,
                                       DismissListener dismissListener) {

        // Without a connected device the user only sees a toast, and sceneDialog keeps its
        // previous value.
        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
            ToastUtils.show(R.string.tip_connect_device);
            return;
        }
        sceneDialog = new SceneDetailDialog(context, index).setOnDismissListener(dismissListener);
        sceneDialog.showDialog();
    }

    /**
     * updateDialog is not closed by dismissAll, because only the update dialog's own buttons close
     * it.
     */
    public static void showUpdateDialog(Activity context, String versionName) {
        updateDialog = new UpdateDialog(context).setVersionName(versionName);
        updateDialog.showDialog();
    }

    /**
     * Closes only the record-mode or custom dialog and the scene detail dialog, and clears both
     * references. The firmware and update dialogs are left open.
     */
    public static void dismissAll() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (sceneDialog != null) {
            sceneDialog.dismiss();
            sceneDialog = null;
        }
    }

    /**
     * Matches substrings in this order: "Acme ALAYA Pro X" gives 2, "Sabine MIKE 2" gives 3, and
     * an unmatched name gives 0. A null name throws.
     */
    public static int getDeviceType(String deviceName) {
        if (deviceName.contains("Acme SOLO") || deviceName.contains("星河K歌")) {
            return 1;
        } else if (deviceName.contains("Acme ALAYA Pro") || deviceName.contains("Acme ALAYA")) {
            return 2;
        } else if (deviceName.contains("Acme SMIC") || deviceName.contains("Sabine MIKE")) {
            return 3;
        }
        return 0;
    }
}
