/*
 * Shows a popup of six voice-effect rows and keeps one row marked as the current scene. The
 * starting scene, and any later change made elsewhere, arrives from BaseActivity as a level that
 * swapMode converts into a row index. A tap on a row sets the index directly and passes it to
 * RecordParamUtils.resetVoiceModify. Every change ends in updateSelection, which marks the row,
 * dims the others when no device name is set, and scrolls to the chosen row; tapping the root area
 * or the delete area dismisses the popup.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.listener.OnLevelListener;
import com.xiaomi.maiba.R;

/**
 * effect change popup
 */

public class VoiceModifyPopup extends BaseDialog implements View.OnClickListener {
    public TextView titleView;

    private boolean enabled;

    /**
     * One entry per scene row, in on-screen order, and each entry's index is the scene number held
     * in currentScene, so the array length and the six scene cases in onClick must stay in step.
     */
    private View[] sceneViews = new View[6];
    /**
     * Index into sceneViews; updateSelection reads sceneViews[currentScene], so any value assigned
     * here must lie between 0 and 5.
     */
    private int currentScene = RecordParamUtils.voiceModifyMode;
    private HorizontalScrollView scrollView;

    public VoiceModifyPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_voice_modify, null);
        bindViews(view);
        return view;
    }

    /**
     * Binds the rows and routes every tap to onClick, then shows the effect already set before any
     * tap; the listener registered last keeps the selection in step with effect changes reported
     * later.
     */
    private void bindViews(View view) {

        scrollView = ApiUtil.findViewIn(view, R.id.scrollView);
        sceneViews[0] = ApiUtil.findViewIn(view, R.id.ll_sence_first);
        sceneViews[1] = ApiUtil.findViewIn(view, R.id.ll_sence_second);
        sceneViews[2] = ApiUtil.findViewIn(view, R.id.ll_sence_third);
        sceneViews[3] = ApiUtil.findViewIn(view, R.id.ll_sence_fourth);
        sceneViews[4] = ApiUtil.findViewIn(view, R.id.ll_sence_fiveth);
        sceneViews[5] = ApiUtil.findViewIn(view, R.id.ll_sence_sixth);
        ApiUtil.findViewIn(view, R.id.pfl_root).setOnClickListener(this);
        ApiUtil.findViewIn(view, R.id.fl_delete).setOnClickListener(this);

        for (View sceneView : sceneViews) {
            sceneView.setOnClickListener(this);
        }

        // The stored effect value goes through swapMode, so a stored 1 selects the third row
        // (index 2) and a stored 2 selects the second row (index 1).
        currentScene = swapMode(BaseActivity.getEffectParam());
        updateSelection();

        BaseActivity.setOnEffectListener(new OnLevelListener() {
            @Override
            public void onLevelChanged(int level) {
                currentScene = swapMode(level);
                updateSelection();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sence_first:
                // A scene can be chosen only while SWRecordService.deviceName is non-empty;
                // otherwise a toast asks the user to connect a device and the selection stays as
                // it was. The other five scene cases follow the same pattern, each with its own
                // index.
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 0;
                    // The row index is passed as is, without going through swapMode.
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;
            case R.id.ll_sence_second:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 1;
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;
            case R.id.ll_sence_third:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 2;
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;
            case R.id.ll_sence_fourth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 3;
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;
            case R.id.ll_sence_fiveth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 4;
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;
            case R.id.ll_sence_sixth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                } else {
                    currentScene = 5;
                    RecordParamUtils.resetVoiceModify(currentScene);
                    updateSelection();
                }
                break;

            case R.id.pfl_root:
                dismiss();
                break;

            case R.id.fl_delete:
                dismiss();
                break;

            default:
                updateSelection();
                break;
        }

    }

    /**
     * Marks only the row at currentScene as selected. While no device name is set, every other row
     * is also made unclickable and drawn at 25% opacity; this method never restores clickability
     * or opacity, so a row dimmed here stays dimmed for the life of the popup.
     */
    private void updateSelection() {
        for (int i = 0, len = sceneViews.length; i < len; i++) {
            if (currentScene == i) {
                sceneViews[i].setSelected(true);
            } else {
                sceneViews[i].setSelected(false);
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    sceneViews[i].setClickable(false);
                    sceneViews[i].setAlpha(0.25f);
                }
            }
        }

        // Scrolls horizontally to the selected row's x position and keeps the current vertical
        // scroll.
        scrollView.smoothScrollTo((int) sceneViews[currentScene].getX(), scrollView.getScrollY());
    }

    public VoiceModifyPopup setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Swaps the values 1 and 2 and returns any other value unchanged: 0 gives 0, 1 gives 2, 2
     * gives 1, and 5 gives 5. Applying it twice gives back the original value.
     */
    public static int swapMode(int mode) {
        int returnMode = mode;
        if (mode == 1) {
            returnMode = 2;
        } else if (mode == 2) {
            returnMode = 1;
        }
        return returnMode;
    }
}
