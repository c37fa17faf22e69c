/*
 * Extends the recording base with the steps around a finished take and a backing track. After a
 * saved take it asks for a work name, renames the file, makes a thumbnail for video, and opens the
 * matching player; the first return from the player marks the first work once. A backing track
 * chosen through REQUEST_BASIC is stored, applied to the recorder at once, and applied again on
 * each resume when no take is running. Dialogs are dismissed on pause and on device changes, and
 * the song dialog is offered again on resume and after a non-empty device change.
 */
package com.torbelio.voice.mobile.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.torbelio.voice.mobile.support.PrefsUtil;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.voice.mobile.widget.voicemodify.DialogHelper;
import com.torbelio.voice.mobile.widget.voicemodify.DismissListener;
import com.torbelio.voice.mobile.widget.voicemodify.MessageDialog;
import com.xiaomi.maiba.R;

import java.io.File;

/**
 * 可录音的基类
 */

public abstract class BaseRecordActivity extends AbsRecordActivity {

    protected String backingTrackPath = "";
    protected int rotation = 0;
    /**
     * Request codes for the backing-track picker and for the player.
     */
    public static final int REQUEST_BASIC = 3006;
    public static final int REQUEST_PLAYER = 3007;

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume can build a new recorder, so the track is set after that call; it is
        // skipped during a take so the running take is left alone.
        if (recordController != null && !TextUtils.isEmpty(backingTrackPath)) {
            if (!isRecording()) {
                recordController.setBackingTrack(backingTrackPath);
            }
        }
        DialogHelper.tryShowKsongDialog(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogHelper.dismissAll();
    }

    @Override
    public void initData() {
        super.initData();

        // Captured once here; later rotations do not update it.
        rotation = getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void onDeviceModify(String deviceName) {
        super.onDeviceModify(deviceName);

        if (!TextUtils.isEmpty(deviceName)) {
            // Open dialogs were built for the device before; they are opened again for this one.
            DialogHelper.dismissAll();
            DialogHelper.tryShowKsongDialog(mActivity);
            // Auto-devocal is set to 1 when the stored devocalautotype preference is false or
            // absent, and to 0 when it is true.
            boolean isOpen = !SharedPrefUtils.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()),
                    "devocalautotype", false);
            RecordParamUtils.setDevocalAutoType(isOpen ? 1 : 0);
        } else {
            DialogHelper.dismissAll();
        }
    }


    @Override
    protected void onRecordSaved(final String filePath) {
        // An empty path means no file was captured for this take, so no dialog is shown.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        MessageDialog.showInputDialogWithDismiss(mActivity, getString(R.string.str_modify_work_name),
                RecordFiles.getFileName(filePath), new MessageDialog.InputListener() {

                    @Override
                    public void onConfirm(String input) {
                        // The player opened on dismiss plays the work under its new name.
                        BaseRecordActivity.this.filePath = RecordFiles.renameRecord(filePath, input);

                    }
                }, new DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs on dismiss whether or not a name was confirmed; openRecordPlayer
                        // reads the field, so a confirmed rename opens the renamed file.
                        openRecordPlayer();
                    }
                });


        // The thumbnail is made off the main thread at 270x480 while the dialog is open, and it is
        // saved only when extraction returns a bitmap.
        if (filePath.endsWith(".mp4")) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbnail = BitmapUtils.createVideoThumbnail(filePath, 270, 480);
                    if (null != thumbnail) {
                        String thumbPath = RecordFiles.getThumbPath(filePath);
                        BitmapUtils.saveBitmap(thumbPath, thumbnail);
                    }
                }
            }).start();
        }


    }

    private void openRecordPlayer() {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        LocalAudioBean audioBean = new LocalAudioBean();
        audioBean.setName(file.getName());
        audioBean.setFilePath(filePath);
        // Size is in whole mebibytes, rounded down before the cast: a 3,670,016-byte file gives
        // "3.0", and any file under 1 MiB gives "0.0".
        audioBean.setSize(String.valueOf((double) (file.length() / 1024 / 1024)));
        audioBean.setDisplayName(TimeUtils.formatDate(file.lastModified()));
        // The last elapsed time that the timer read from the recorder.
        audioBean.setDuration(totalTime);


        Intent intent = new Intent();

        if (filePath.endsWith(".mp4")) {
            // Checked is true for video and false for audio, and the matching player class is
            // chosen alongside it.
            audioBean.setChecked(true);
            intent.setClass(mActivity, ActVideoPlayer.class);
        } else {
            audioBean.setChecked(false);
            intent.setClass(mActivity, ActAudioPlayer.class);
        }

        intent.putExtra("key_obj", audioBean);
        startActivityForResult(intent, REQUEST_PLAYER);
    }

    @Override
    public void onBackCode() {
        if (isRecording()) {
            // Confirming stops the take as a requested stop, so handleRecordStopped skips
            // onRecordSaved and no naming dialog appears.
            DialogHelper.showExitDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleRecord(true);
                }
            });
        } else {
            super.onBackCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Runs for any result code from the player; the first_work preference makes
        // onFirstWorkRecorded fire only once across launches.
        if (requestCode == REQUEST_PLAYER) {
            if (!PrefsUtil.getBoolean("first_work")) {
                PrefsUtil.setBoolean("first_work", true);
                onFirstWorkRecorded();
            }
        } else if ((-1 == resultCode)) {
            if (null != data) {
                if (requestCode == REQUEST_BASIC) {

                    // A missing extra gives null, which is reported as not selected and is not
                    // applied to the recorder.
                    backingTrackPath = data.getStringExtra("key_basic");
                    onBasicSelected(!TextUtils.isEmpty(backingTrackPath));

                    if (recordController != null && !TextUtils.isEmpty(backingTrackPath)) {
                        recordController.setBackingTrack(backingTrackPath);
                    }
                }


            }
        }
    }

    protected abstract void onBasicSelected(boolean selected);

    protected void onFirstWorkRecorded() {
    }
}
