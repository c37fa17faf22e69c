/*
 * Bottom dialog that lets the user pick one of four vocal scene modes, where tile index i
 * corresponds to RecordParamUtils.recordMode == i. Tapping the tile of the current mode opens the
 * scene detail dialog for it. Tapping another tile loads the scene for the stored device name and
 * switches the global mode, unless the hosting RecordActivity is recording. After each handled
 * tap, updateSelection redraws which tile is selected. The host activity must be a RecordActivity,
 * because scene taps cast to it.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.solvifen.service.SWRecordService;
import com.xiaomi.maiba.R;

public class RecordModeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * All three arrays have length 4, are filled by bindViews, and are indexed by mode number.
     */
    private View[] sceneViews;
    private ImageView[] sceneImages;
    private TextView[] sceneTexts;
    private boolean isSelectable;

    public TextView titleView;

    public RecordModeDialog(Activity context) {
        super(context);
        sceneViews = new View[4];
        sceneImages = new ImageView[4];
        sceneTexts = new TextView[4];
    }

    /**
     * Runs on the first showDialog, so the scene views do not exist before the dialog is shown.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.layout_record_mode, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        sceneViews[0] = ApiUtil.findViewIn(contentView, R.id.ll_sence_first);
        sceneViews[1] = ApiUtil.findViewIn(contentView, R.id.ll_sence_second);
        sceneViews[2] = ApiUtil.findViewIn(contentView, R.id.ll_sence_third);
        sceneViews[3] = ApiUtil.findViewIn(contentView, R.id.ll_sence_fourth);
        sceneImages[0] = ApiUtil.findViewIn(contentView, R.id.ll_sence_img_first);
        sceneImages[1] = ApiUtil.findViewIn(contentView, R.id.ll_sence_img_sencond);
        sceneImages[2] = ApiUtil.findViewIn(contentView, R.id.ll_sence_img_third);
        sceneImages[3] = ApiUtil.findViewIn(contentView, R.id.ll_sence_img_fourth);
        sceneTexts[0] = ApiUtil.findViewIn(contentView, R.id.ll_sence_tv_first);
        sceneTexts[1] = ApiUtil.findViewIn(contentView, R.id.ll_sence_tv_sencond);
        sceneTexts[2] = ApiUtil.findViewIn(contentView, R.id.ll_sence_tv_third);
        sceneTexts[3] = ApiUtil.findViewIn(contentView, R.id.ll_sence_tv_fourth);

        // The fl_delete control closes the dialog.
        ApiUtil.findViewIn(contentView, R.id.fl_delete).setOnClickListener(this);
        sceneViews[0].setOnClickListener(this);
        sceneViews[1].setOnClickListener(this);
        sceneViews[2].setOnClickListener(this);
        sceneViews[3].setOnClickListener(this);

        // Highlights the current mode and, with no device connected, locks the other tiles before
        // their icons and names are filled in.
        updateSelection();
        for (int i = 0; i < sceneImages.length; i++) {
            // Each tile's icon and name come from RecordParamUtils for the same index.
            sceneImages[i].setBackgroundResource(RecordParamUtils.getModeIcon(i));
            sceneTexts[i].setText(RecordParamUtils.getSceneName(i));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.pfl_root:
            case R.id.fl_delete:
                dismiss();
                return;
            case R.id.ll_sence_first:
                // Tapping the already active tile opens its detail dialog, and break still leads
                // to updateSelection.
                if (RecordParamUtils.recordMode == 0) {
                    DialogHelper.showSceneDialog(activity, 0, null);
                    break;
                }
                // The cast throws if the host is not a RecordActivity. While recording, the tap is
                // ignored and the return also skips updateSelection.
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                // Loads the scene for the device name stored by setDeviceName, and only then
                // switches the global mode to this tile's index.
                RecordParamUtils.loadScene(deviceName);
                RecordParamUtils.resetRecordMode(0);
                break;
            case R.id.ll_sence_second:
                if (RecordParamUtils.recordMode == 1) {
                    DialogHelper.showSceneDialog(activity, 1, null);
                    break;
                }
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                RecordParamUtils.loadScene(deviceName);
                RecordParamUtils.resetRecordMode(1);
                break;
            case R.id.ll_sence_third:
                if (RecordParamUtils.recordMode == 2) {
                    DialogHelper.showSceneDialog(activity, 2, null);
                    break;
                }
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                RecordParamUtils.loadScene(deviceName);
                RecordParamUtils.resetRecordMode(2);
                break;
            case R.id.ll_sence_fourth:
                if (3 == RecordParamUtils.recordMode) {
                    DialogHelper.showSceneDialog(activity, 3, null);
                    break;
                }
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                RecordParamUtils.loadScene(deviceName);
                RecordParamUtils.resetRecordMode(3);
                break;
        }

        // Redraws the selection after a mode change, for example making the third tile selected
        // once recordMode becomes 2.
        updateSelection();
    }

    /**
     * Without a connected device, every unselected scene is made unclickable and dimmed to 25%.
     * Nothing in this class re-enables them; the screen closes the dialog when a device connects.
     */
    private void updateSelection() {
        int length;
        // Guards against arrays that were never allocated, although the constructor always creates
        // them.
        if (sceneViews == null) {
            return;
        }
        length = sceneViews.length;
        for (int i = 0; i < length; i++) {
            // Only the tile whose index equals recordMode is selected, and that tile is never
            // dimmed.
            if (RecordParamUtils.recordMode == i) {
                sceneViews[i].setSelected(true);
            } else {
                sceneViews[i].setSelected(false);
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    sceneViews[i].setClickable(false);
                    sceneViews[i].setAlpha(0.25f);
                }
            }
        }
    }

    /**
     * Returns RecordModeDialog rather than BaseDialog, so it must come before the BaseDialog
     * setters in a chain.
     */
    public RecordModeDialog setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
        return this;
    }
}
