/*
 * Offers a choice among three fixed text slots, filled from one of four string-id arrays picked by
 * a type constant. A tap on a slot or the Back key ends in confirmSelection, which passes the
 * chosen position and its resolved text to the listener and then dismisses and releases the
 * dialog. showSelect is the public entry: it builds the dialog, loads the items with a preselected
 * position and shows it. Touching outside closes the dialog without any callback.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.solvifen.swiss.util.Logger;
import com.xiaomi.maiba.R;

public class SelectDialog implements View.OnClickListener {

    /**
     * Type values understood by setItems; any other value leaves the items unchanged.
     */
    public static final int TYPE_LIGHT = 0;//光效类弹窗
    public static final int TYPE_SOUND_MODE = 1;//声音模式类弹窗
    public static final int TYPE_FEEDBACK = 2;//记录反馈类弹窗
    public static final int TYPE_FILE = 3;//文件重命名、删除


    private TextView firstItem, secondItem, thirdItem;
    private View hintLayout;
    /**
     * Slot views by position, so index i in items maps to itemViews[i]; only three slots exist.
     */
    private TextView[] itemViews = new TextView[3];
    private Dialog dialog;
    private Activity activity;
    private OnSelectListener selectListener;
    private int[] items;// 使用的数组
    private final int[] FEEDBACK_ITEMS = new int[]{R.string.str_feek_back_delete_item, R.string.str_feek_back_delete_all};// 记录里面的记录反馈弹窗使用
    private final int[] FILE_ITEMS = new int[]{R.string.str_file_rename, R.string.str_file_delete};// 文件列表使用
    /**
     * Index reported on confirm, where -1 means nothing is selected. setItems seeds it with the
     * preselection, so a Back press without a tap reports the preselected item.
     */
    private int selectedPosition = -1;

    public SelectDialog(final Activity context) {
        // Uses bottom-centre placement.
        this(context, true);
    }

    public SelectDialog(final Activity context, boolean cancelable) {
        this.activity = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_select_dialog, null);
        bindViews(contentView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        dialog.addContentView(contentView, layoutParams);
        // Touching outside dismisses directly, bypassing confirmSelection, so the listener is not
        // called.
        dialog.setCanceledOnTouchOutside(true);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 是否显示在底部
        if (cancelable) {
            // The flag only decides whether the window is anchored bottom-centre; touch-outside
            // dismissal is on in both cases.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        WindowManager.LayoutParams lpParams = window.getAttributes();
        lpParams.x = 0;
        // The vertical offset is 3% of the screen width in integer math (e.g. 1080 * 3 / 100 =
        // 32), and the width is 94% of point.x (e.g. 1080 gives 1015).
        lpParams.y = DisplayUtil.getScreenSizeFromContext().x * 3 / 100;
        Point point = DisplayUtil.getScreenSize(activity);
        lpParams.width = (int) (point.x * 0.94);
        dialog.onWindowAttributesChanged(lpParams);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

                // The first Back press confirms the current selection; returning false keeps the
                // default handling after that.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    confirmSelection();
                }
                return false;
            }
        });

    }

    private void bindViews(View view) {
        firstItem = (TextView) view.findViewById(R.id.item_first);
        secondItem = (TextView) view.findViewById(R.id.item_second);
        thirdItem = (TextView) view.findViewById(R.id.item_third);
        hintLayout = view.findViewById(R.id.fl_hint);
        secondItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);
        firstItem.setOnClickListener(this);
        itemViews[0] = firstItem;
        itemViews[1] = secondItem;
        itemViews[2] = thirdItem;
    }

    @Override
    public void onClick(View view) {
        // An unknown id keeps the previous selection, which is still confirmed.
        switch (view.getId()) {
            case R.id.item_first:
                selectedPosition = 0;
                break;
            case R.id.item_second:
                selectedPosition = 1;
                break;
            case R.id.item_third:
                selectedPosition = 2;
                break;
            default:
                break;
        }
        confirmSelection();
    }

    public void confirmSelection() {
        // Without a listener or an item array the dialog still closes silently. It is released in
        // every case, so later showDialog calls do nothing.
        if (selectListener != null && items != null && selectedPosition >= 0) {
            // Only indexes past the end are clamped, e.g. 5 with two items becomes 1. With nothing
            // selected (-1) the dialog only closes.
            if (selectedPosition >= items.length)
                selectedPosition = items.length - 1;
            selectListener.onItemSelected(selectedPosition, ResourceUtil.getString(items[selectedPosition]));
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Picks the array by type and redraws the slots; only the light type shows the hint area. An
     * unknown type leaves items as they were, which is null on a new dialog.
     */
    private SelectDialog setItems(int type, int selectPosition) {
        this.selectedPosition = selectPosition;
        if (TYPE_LIGHT == type) {
            ApiUtil.setVisible(hintLayout, true);
            items = RecordParamUtils.lightNames;
        } else if (TYPE_SOUND_MODE == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = RecordParamUtils.devocalNames;
        } else if (TYPE_FEEDBACK == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = FEEDBACK_ITEMS;
        } else if (TYPE_FILE == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = FILE_ITEMS;
        }
        refreshItems();
        return this;

    }

    private void refreshItems() {
        Logger.e("bindData", "selectPosition = " + selectedPosition);
        // Slots past the end of the array keep the layout's own text, e.g. the third slot with a
        // two-entry array.
        if (items == null) {
            return;
        }
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemViews[i].setText(items[i]);
            // Marks only the preselected slot; a position outside the array marks none.
            itemViews[i].setSelected(i == selectedPosition);
        }
    }

    private SelectDialog setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }


    /**
     * Creates a new dialog on every call, anchored bottom-centre through the one-argument
     * constructor.
     */
    public static void showSelect(Activity activity, int type, int selectPosition, OnSelectListener listener) {
        SelectDialog dialog = new SelectDialog(activity);
        dialog.setItems(type, selectPosition)
                .setOnSelectListener(listener)
                .showDialog();
    }


    /**
     * position is the index after clamping to the item count, and name is the resolved string of
     * that item.
     */
    public interface OnSelectListener {
        /**
         * 选择了下标
         */
        void onItemSelected(int position, String name);

    }
}
