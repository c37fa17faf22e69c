/*
 * Shows a bottom sheet for one recording mode with four adjustable rows (music volume, reverb,
 * monitor and noise suppression) and a mix switch. The layout and its listeners are built lazily
 * on the first showDialog. Their starting positions come from RecordParamUtils.getModeParams(mode)
 * and the current device volume. While a bar is dragged it shows a live value and dims the other
 * rows. In onTrackingFinished the rows return to full opacity, the label returns to its title and
 * the value is applied through RecordParamUtils or DeviceStateChecker. A reverb callback
 * registered on BaseActivity and the volume keys keep the bars in step with changes made
 * elsewhere.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.SeekBarTouchListener;
import com.torbelio.voice.mobile.widget.VerticalSeekBar;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.core.type.NoiseSuppressUtils;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.xiaomi.maiba.R;

public class SceneDetailDialog {

    protected Activity activity;
    private TextView recordModeText;//当前录音模式
    private TextView modeDescText;//当前录音模式下的描述
    private TextView musicValueText;//音乐
    private TextView reverbValueText;//混响
    private TextView ansValueText;//智能降噪
    private TextView monitorValueText;//监听

    private View musicLayout;//设置音乐
    private View reverbLayout;//设置混响
    private View monitorLayout;//设置监听
    private View ansLayout;//设置降噪

    private SeekBar reverbSeekBar;
    private SeekBar monitorSeekBar;
    private VerticalSeekBar ansSeekBar;
    private SeekBar musicSeekBar;


    private Dialog dialog;
    private boolean cancelOnTouchOutside = true;

    /**
     * Alpha given to the rows not being adjusted; the active row stays at 1.
     */
    private float dimAlpha = 0.6f;

    private DismissListener dismissListener;


    /**
     * Scene mode key passed to every RecordParamUtils read and write, so all rows load and store
     * under this mode.
     */
    private int mode;//判断是哪种情境的录音模式


    /**
     * Only stores the arguments; no view exists until showDialog calls createDialog.
     */
    public SceneDetailDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    private SceneDetailDialog createDialog() {
        View view = createContentView(LayoutInflater.from(activity));
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        // Anchors the sheet to the bottom centre; the width set below stretches it across the
        // screen.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        lp.dimAmount = 0.5f;

        // The first Back press (not repeats) dismisses. Volume up or down reads the device volume
        // and moves the music bar to match. Returning false lets the dialog's default key handling
        // run as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismiss();
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.getRepeatCount() == 0) {
                    int currentVolume = DeviceStateChecker.getCurrentVolume();
                    setVolumeProgress(currentVolume);
                }

                return false;
            }
        });

        // Forwards every dismissal, whatever triggered it, to the optional DismissListener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        return this;
    }


    /**
     * Can be called before or after showing, since the listener is read only when a dismissal
     * happens.
     */
    public SceneDetailDialog setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }


    protected void showDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (dialog == null) {
            createDialog();//在show的时候在添加View
        }
        dialog.show();
    }

    protected void dismiss() {
        // Hides the dialog but keeps it, so a later showDialog reuses the same views and
        // listeners.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 创建布局
     */
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent; bindViews then wires every row and restores its stored value.
        View view = inflater.inflate(R.layout.layout_sence_detail, null);
        bindViews(view);
        return view;
    }

    /**
     * UI变化
     */
    protected void setVolumeProgress(int volume) {
        // When the value changes, moving the bar also runs MusicSeekListener.onProgressChanged
        // with fromUser false, which updates the number label and highlights the music row.
        musicSeekBar.setProgress(volume);
    }


    private void bindViews(View view) {
        recordModeText = ApiUtil.findViewIn(view, R.id.tv_record_mode);
        modeDescText = ApiUtil.findViewIn(view, R.id.tv_mode_des);
        SwitchButton switchButton = ApiUtil.findViewIn(view, R.id.swb_mix);

        musicSeekBar = ApiUtil.findViewIn(view, R.id.sb_music);
        reverbSeekBar = ApiUtil.findViewIn(view, R.id.sb_reverbere);
        monitorSeekBar = ApiUtil.findViewIn(view, R.id.sb_monitor);
        ansSeekBar = ApiUtil.findViewIn(view, R.id.sb_ans);


        musicValueText = ApiUtil.findViewIn(view, R.id.tv_first);
        reverbValueText = ApiUtil.findViewIn(view, R.id.tv_second);
        monitorValueText = ApiUtil.findViewIn(view, R.id.tv_third);
        ansValueText = ApiUtil.findViewIn(view, R.id.tv_fourth);

        musicLayout = ApiUtil.findViewIn(view, R.id.ll_first);
        reverbLayout = ApiUtil.findViewIn(view, R.id.ll_second);
        monitorLayout = ApiUtil.findViewIn(view, R.id.ll_third);
        ansLayout = ApiUtil.findViewIn(view, R.id.ll_fourth);

        // When RecordParamUtils.sceneType is 2 the reverb row is removed from the layout, though
        // its bar is still wired and restored below.
        if (RecordParamUtils.sceneType == 2) {
            //该场景下隐藏混响
            reverbLayout.setVisibility(View.GONE);
        }

        recordModeText.setText(RecordParamUtils.getSceneName(mode));
        modeDescText.setText(RecordParamUtils.getSceneDetail(mode));

        // Listeners are attached before the stored values are applied. Restoring a position that
        // differs from the bar's current one therefore also runs onProgressChanged and fills in
        // the value label.
        musicSeekBar.setOnSeekBarChangeListener(new MusicSeekListener());
        reverbSeekBar.setOnSeekBarChangeListener(new ReverbSeekListener());
        monitorSeekBar.setOnSeekBarChangeListener(new MonitorSeekListener());
        ansSeekBar.setOnSeekBarChangeListener(new AnsSeekListener());

        //混音录制
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle applies the noise-cancel state and saves it at index 4 of this
                // mode's parameters as an open or close value.
                RecordParamUtils.setNoiseCancel(isChecked);
                RecordParamUtils.setModeParam(mode, 4, isChecked ? SwitchState.OPEN.getValue() : SwitchState.CLOSE.getValue());
            }
        });

        // Stored parameters by index: 1 is the reverb level, 2 the noise-suppression level, 3 the
        // monitor value and 4 the mix switch (1 means on). Index 0 is not read here.
        int[] position = RecordParamUtils.getModeParams(mode);
        reverbSeekBar.setProgress(position[1]);
        // The bar sits one step above the stored level, matching the minus one in AnsSeekListener;
        // a stored 0 gives progress 1, which is shown as off.
        ansSeekBar.setProgress(position[2] + 1);
        monitorSeekBar.setProgress(position[3]);
        switchButton.setChecked(position[4] == 1 ? true : false);
        // Music starts from the live device volume, not from a stored value.
        musicSeekBar.setProgress(DeviceStateChecker.getCurrentVolume());

        // Reverb changes reported elsewhere are converted to a bar level and set here, which
        // relabels the row through ReverbSeekListener.
        BaseActivity.setOnReverberListener(new OnIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                //通过回调实现全局UI的同步
                int value = RecordParamUtils.reverbToLevel(index);
                reverbSeekBar.setProgress(value);
            }
        });
    }

    /**
     * 高亮当前的调节项
     */
    private void highlightItem(int index) {
        // Index 0 is music, 1 reverb, 2 monitor and 3 noise suppression; any other index dims all
        // four rows.
        musicLayout.setAlpha(index == 0 ? 1 : dimAlpha);
        reverbLayout.setAlpha(index == 1 ? 1 : dimAlpha);
        monitorLayout.setAlpha(index == 2 ? 1 : dimAlpha);
        ansLayout.setAlpha(index == 3 ? 1 : dimAlpha);
    }

    /**
     * 取消高亮
     */
    private void resetItemAlpha() {
        musicLayout.setAlpha(1);
        reverbLayout.setAlpha(1);
        monitorLayout.setAlpha(1);
        ansLayout.setAlpha(1);
    }

    /**
     * 音乐SeekBar
     */
    private class MusicSeekListener extends SeekBarTouchListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shows the raw progress number while the bar moves; onTrackingFinished puts the row
            // title back.
            musicValueText.setText("" + progress);
            highlightItem(0);
        }

        @Override
        public void onTrackingFinished(int progress, boolean fromUser) {
            resetItemAlpha();
            musicValueText.setText(R.string.str_music);
            // Only user drags change the device volume and save it under KEPT_VOLUME in this
            // mode's store; moves made by code only relabel the row.
            if (fromUser) {
                DeviceStateChecker.setCurrentVolume(progress);
                SharedPrefUtils.putInt(RecordParamUtils.keptValues(mode), RecordParamUtils.KEPT_VOLUME, progress);
            }
        }
    }


    /**
     * 混响SeekBar
     */
    private class ReverbSeekListener extends SeekBarTouchListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress below 1 counts as 1, and one is then subtracted to get the level: 0 off, 1
            // low, 2 middle, 3 or more high. Example: progress 0 gives level 0 and the bar is set
            // back to 1, so it never rests at 0.
            int realLevel = progress < 1 ? 1 : progress;
            realLevel = realLevel - 1;
            if (realLevel == 0) {
                reverbValueText.setText(R.string.str_ans_close);
            } else if (realLevel == 1) {
                reverbValueText.setText(R.string.str_ans_low);
            } else if (realLevel == 2) {
                reverbValueText.setText(R.string.str_ans_middle);
            } else {
                reverbValueText.setText(R.string.str_ans_high);
            }
            // This equals the incoming progress except when that was 0. The nested call then sees
            // 1 and sets 1 again, so it stops there.
            reverbSeekBar.setProgress(realLevel + 1);
            highlightItem(1);
        }

        @Override
        public void onTrackingFinished(int progress, boolean fromUser) {
            resetItemAlpha();
            //通过seekBar的level 反向计算出混响的程度

            int reveredRate = RecordParamUtils.levelToReverb(progress);
            // The final bar position is converted back to a reverb amount with levelToReverb and
            // applied. Unlike monitor and noise suppression, nothing is written to the mode
            // parameters.
            RecordParamUtils.setReverberation(reveredRate);
            reverbValueText.setText(R.string.str_reverberation);

        }
    }


    /**
     * 监听SeekBar
     */
    private class MonitorSeekListener extends SeekBarTouchListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            monitorValueText.setText("" + progress);
            highlightItem(2);
        }

        @Override
        public void onTrackingFinished(int progress, boolean fromUser) {
            resetItemAlpha();
            // Applied and saved at index 3 whether or not the user made the change.
            RecordParamUtils.setMonitor(progress);
            RecordParamUtils.setModeParam(mode, 3, progress);
            monitorValueText.setText(R.string.str_monitor);
        }
    }

    /**
     * 智能降噪SeekBar
     */
    private class AnsSeekListener extends SeekBarTouchListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.e("progress = " + progress);
            // Same level mapping as the reverb bar, but the bar is not pushed off 0, so it can
            // rest there showing off.
            progress = progress < 1 ? 1 : progress;
            progress = progress - 1;
            if (progress == 0) {
                ansValueText.setText(R.string.str_ans_close);
            } else if (progress == 1) {
                ansValueText.setText(R.string.str_ans_low);
            } else if (progress == 2) {
                ansValueText.setText(R.string.str_ans_middle);
            } else {
                ansValueText.setText(R.string.str_ans_high);
            }
            highlightItem(3);
        }

        @Override
        public void onTrackingFinished(int progress, boolean fromUser) {
            resetItemAlpha();
            Logger.e("onStopTouch progress = " + progress);
            // Progress 0 is ignored: nothing is applied or saved, and the live value label stays.
            // Otherwise the level is progress minus one (e.g. 2 becomes 1), which is converted
            // with NoiseSuppressUtils.fromValue, applied and saved at index 2.
            if (progress > 0) {
                progress = progress - 1;
                NoiseSuppressUtils noiseSuppressUtils = NoiseSuppressUtils.fromValue(progress);
                RecordParamUtils.setAnsLevel(noiseSuppressUtils);
                RecordParamUtils.setModeParam(mode, 2, progress);
                ansValueText.setText(R.string.str_ans);
            }
        }
    }


}
