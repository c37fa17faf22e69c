/*
 * Builds a popup from one inflated layout. The layout has an optional title, a message, a custom
 * content area, and confirm and cancel buttons, plus a middle section that can replace the top
 * area and the buttons. The content lives in a separate inner Dialog held in the dialog field. The
 * methods here never show the superclass Dialog itself, and isShowing and dismiss are forwarded to
 * the inner one. Setters return this so calls chain, and showDialog or showWithCancelable then
 * displays the result. Every button or delete tap dismisses and drops the inner dialog before
 * running the caller's listener, and after that this instance can no longer be shown. Static
 * helpers assemble the common layouts in one call.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.library.percent.PercentLinearLayout;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.xiaomi.maiba.R;

public class CommonDialog extends Dialog {
    private PercentLinearLayout buttonLayout;//底部布局(含一个确定，一个取消)
    private PercentLinearLayout middleLayout;//中间布局，目前为删除布局
    private PercentLinearLayout topLayout;//顶部布局，文件、标签弹窗布局
    private Button confirmButton;//确定按钮
    private Button cancelButton;//取消按钮
    private TextView deleteText;//删除按钮
    private PercentLinearLayout customContainer;
    private TextView messageText;
    private TextView titleText;//标题
    private Activity activity;
    /**
     * Read only once, in the constructor; showWithCancelable can override the touch-outside
     * setting at show time.
     */
    private boolean cancelOnTouchOutside = true;
    /**
     * The window that is actually displayed. dismissAndRelease sets it to null, after which show,
     * dismiss and isShowing on this instance do nothing or report false.
     */
    private Dialog dialog;
    private View contentView;//布局

    public CommonDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // All content goes into this separately styled Dialog rather than into the superclass
        // created by super(activity).
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        //构建布局
        if (contentView == null) {
            // Inflated with no parent, so the MATCH_PARENT width and WRAP_CONTENT height passed to
            // addContentView below set its size.
            contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_sabine_dialog, null);
            bindViews(contentView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        dialog.addContentView(contentView, layoutParams);

        //是否在dialog范围外点击消失
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        //去掉默认的padding
        Window window = dialog.getWindow();
        // Zero decor padding lets the content fill the window width computed below.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lpParams = window.getAttributes();
        lpParams.x = 0;
        lpParams.y = 0;
        Point point = DisplayUtil.getScreenSize(activity);
        //dialog宽度限定为屏幕的百分比
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the width is 68% of point.x, truncated by the int cast; e.g. 1080 gives
            // 734.
            lpParams.width = (int) (point.x * 0.68);
        } else {
            // In any other orientation the width is 61.8% of point.y; e.g. 1080 gives 667.
            lpParams.width = (int) (point.y * 0.618);
        }
        dialog.onWindowAttributesChanged(lpParams);
    }


    /**
     * Looks up each section and control once so the setters can change them directly. findViewById
     * returns null for an id missing from layout_sabine_dialog, and the matching field then stays
     * null.
     */
    private void bindViews(View view) {
        if (view == null) return;
        buttonLayout = (PercentLinearLayout) view.findViewById(R.id.pll_btn);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);

        topLayout = (PercentLinearLayout) view.findViewById(R.id.pll_top);
        customContainer = (PercentLinearLayout) view.findViewById(R.id.lt_difine);
        middleLayout = (PercentLinearLayout) view.findViewById(R.id.pll_middle);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        titleText = (TextView) view.findViewById(R.id.tv_title);

    }

    /**
     * Exposes the inner Dialog that is really displayed; after dismissAndRelease this returns
     * null.
     */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public boolean isShowing() {
        // Reports on the inner dialog, not the superclass, and gives false once the inner dialog
        // has been released.
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    public void dismiss() {
        // Only hides the inner dialog and keeps the reference, so showDialog can display it again,
        // unlike dismissAndRelease.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void setTitle(int strRes) {
        // A negative resource id hides the title. Any other id, including 0, is resolved through
        // ResourceUtil and shown.
        if (strRes < 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(ResourceUtil.getResourceString(activity, strRes));
        }

    }

    public CommonDialog setTitleText(String message) {
        // Null or empty text hides the title row instead of leaving a blank line. Non-empty text
        // makes the row visible again if an earlier call hid it.
        if (TextUtils.isEmpty(message)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(message);
        }
        return this;
    }

    public CommonDialog setTitleWithGravity(String message, int gravity) {
        if (TextUtils.isEmpty(message)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(message);
            // Gravity is applied only when there is text, so an empty message leaves the earlier
            // gravity in place.
            titleText.setGravity(gravity);
        }
        return this;
    }

    public CommonDialog setMessageText(String message) {
        // The message view follows the same hide-on-null-or-empty rule as the title.
        if (TextUtils.isEmpty(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
        return this;
    }


    public CommonDialog setMessageWithHtml(String message, boolean isHtml) {
        if (TextUtils.isEmpty(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            // With isHtml true the string is parsed as HTML markup into styled text; otherwise any
            // tags appear as typed.
            if (isHtml) {
                messageText.setText(Html.fromHtml(message));
            } else {
                messageText.setText(message);
            }
        }
        return this;
    }


    /**
     * 设置确定按钮
     */
    public CommonDialog setConfirmButton(final View.OnClickListener listener, String text) {
        // The button is made visible on every call, and an empty label keeps whatever text it
        // already had.
        confirmButton.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }


        // Each call replaces the click listener. The click first dismisses and releases the inner
        // dialog and then runs the caller's listener, if any, so that listener cannot show this
        // instance again.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndRelease();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });

        return this;
    }


    /**
     * 设置确定按钮
     */
    public CommonDialog setConfirmButtonWithColor(final View.OnClickListener listener, String text, int textColor) {
        // The colour is set before delegating because setConfirmButton never touches the text
        // colour.
        confirmButton.setTextColor(textColor);
        return setConfirmButton(listener, text);

    }

    /**
     * 设置确定按钮
     */
    public CommonDialog setConfirmButtonStyled(final View.OnClickListener listener, String text, int textColor, int bgColor) {
        confirmButton.setTextColor(textColor);
        // bgColor goes to setBackgroundResource, so it must be a drawable or colour resource id,
        // not a packed colour value.
        confirmButton.setBackgroundResource(bgColor);
        return setConfirmButton(listener, text);
    }

    /**
     * 设置取消按钮的回调
     */
    public CommonDialog setCancelButton(final View.OnClickListener listener, String text) {
        // Mirrors setConfirmButton: the button is shown, its label is kept when text is empty, and
        // the dialog is released before the listener runs.
        cancelButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndRelease();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;

    }

    public void setDeleteButton(final View.OnClickListener listener, String delete) {
        // Switches the dialog to middle-only mode by hiding the top and button sections. It
        // returns void, so it ends a chain.
        if (middleLayout == null) {
            return;
        }
        middleLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(delete)) {
            deleteText.setText(delete);
        }
        // Tapping the delete text releases the dialog before calling the listener, as the buttons
        // do.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndRelease();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }


    public CommonDialog setCancelButtonRes(final View.OnClickListener listener, int cancelText) {
        // Resolves the string resource here and delegates; Resources.getString throws if the id
        // does not exist.
        return setCancelButton(listener, activity.getResources().getString(cancelText));
    }


    public CommonDialog setCustomView(View customView) {
        // Views from an earlier call are removed first, so only one custom view is shown at a
        // time. If the container is missing, nothing is added but the chain still continues.
        if (customContainer != null) {
            customContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customContainer.addView(customView, layoutParams);
        }
        return this;
    }

    public void setMiddleView(View customView) {
        if (middleLayout != null) {
            // Clears every child of the middle section before adding the caller's view, and hides
            // the top and button sections as setDeleteButton does.
            middleLayout.removeAllViews();
            topLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middleLayout.addView(customView, layoutParams);
        }
    }


    /**
     * Dismisses the inner dialog and then drops it; every later show, dismiss or isShowing call
     * sees null.
     */
    public void dismissAndRelease() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showWithCancelable(boolean cancelable) {
        if (dialog != null) {
            // Overrides the constructor's touch-outside setting just before showing.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
    }

    public void showDialog() {
        if (dialog != null) {
            // Does nothing after dismissAndRelease, since the inner dialog is then null.
            dialog.show();
        }
    }

    /**
     * 获取默认模板
     */
    private static CommonDialog buildDialog(Activity activity, String title, String msg) {
        // Template shared by several helpers. An empty title or message hides that view, and the
        // cancel button is shown with the layout's own label because its text is empty.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleText(title)
                .setMessageText(msg)
                .setCancelButton(null, "");
        return dialog;
    }

    /**
     * 弹出消息
     */
    public static void showMessage(Activity activity, String msg) {
        // The single cancel button is relabelled from str_dialog_know and only closes the dialog.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessageText(msg)
                .setCancelButton(null, ResourceUtil.getString(R.string.str_dialog_know)).showDialog();
    }

    public static void showOnLongClick(final Activity activity, View clickView, String btnName, final View.OnClickListener listener) {
        // Replaces any long-click listener on clickView. Each long press builds a fresh dialog in
        // delete mode, so no instance is reused.
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonDialog commonDialog = new CommonDialog(activity);
                commonDialog.setDeleteButton(listener, btnName);
                commonDialog.showWithCancelable(true);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }


    /**
     * 删除确认框
     */
    public static void showDeleteConfirm(Activity activity, String msg, final View.OnClickListener listener) {
        // The empty title hides the title row. The confirm button carries the delete string, and
        // the cancel button only closes the dialog.
        buildDialog(activity, "", msg)
                .setConfirmButton(listener, ResourceUtil.getResourceString(activity, R.string.delete))
                .setCancelButton(null, "")
                .showDialog();

    }

    /**
     * 获取一个确认弹窗
     */
    public static void showConfirm(final Activity activity, String msg, final View.OnClickListener listener) {
        CommonDialog dialog = new CommonDialog(activity);
        // Message-only confirm dialog; the confirm label comes from R.string.ok and its text
        // colour is parsed from a hex string.
        dialog.setMessageText(msg)
                .setConfirmButtonWithColor(listener, ResourceUtil.getResourceString(activity, R.string.ok), Color.parseColor("#ce09bb07"))
                .setCancelButton(null, "");
        dialog.showDialog();
    }

    public static void showOk(final Activity activity, String msg) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessageText(msg)
                .setConfirmButtonWithColor(null, "确定", Color.parseColor("#ce09bb07"));
        dialog.showDialog();
    }

    /**
     * 获取一个确认弹窗
     */
    public static CommonDialog showConfirmWithTitle(final Activity activity, String title, String msg, final View.OnClickListener listener) {
        CommonDialog dialog = buildDialog(activity, title, msg);
        dialog.setConfirmButtonWithColor(listener, ResourceUtil.getResourceString(activity, R.string.ok), Color.parseColor("#ce09bb07"))
                .setCancelButton(null, "");
        dialog.showDialog();
        // The instance is returned so the caller can dismiss or release it later, for example
        // through dismissAndRelease.
        return dialog;
    }

    /**
     * 拨打电话的确认弹窗
     */
    public static void showCallConfirm(final Activity activity, String title, String msg, final View.OnClickListener listener) {
        CommonDialog dialog = buildDialog(activity, title, msg);
        // Same shape as showConfirmWithTitle but with a fixed label and a different colour, and
        // nothing is returned.
        dialog.setConfirmButtonWithColor(listener, "拨打", Color.parseColor("#1789F4"))
                .setCancelButton(null, "");
        dialog.showDialog();
    }


    /**
     * 获取一个自定义弹窗
     */
    public static void showCustomView(final Activity activity, String msg, View customView, final View.OnClickListener listener) {
        // msg is passed as the title and the message is empty, so the message view is hidden.
        // buildDialog has already made the cancel button visible beside the confirm one.
        CommonDialog dialog = buildDialog(activity, msg, "");
        dialog.setCustomView(customView)
                .setConfirmButton(listener, ResourceUtil.getResourceString(activity, R.string.ok));
        dialog.showDialog();
    }

    public static Dialog createViewDialog(Activity activity, View view) {
        // Public entry for a bare dialog around the caller's view. The result is not shown, so the
        // caller must call show().
        return buildViewDialog(activity, view);
    }

    private static Dialog buildViewDialog(Activity activity, View view) {
        // Unlike the constructor, no layout is inflated here: the given view becomes the whole
        // content.
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        dialog.addContentView(view, layoutParams);
        //是否在dialog范围外点击消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        //去掉默认的padding
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lpParams = window.getAttributes();
        lpParams.x = 0;
        lpParams.y = 0;

        // The width is always 74% of point.x regardless of orientation; e.g. 1080 gives 799 after
        // truncation.
        Point point = DisplayUtil.getScreenSize(activity);
        //dialog宽度限定为屏幕的百分比
        lpParams.width = (int) (point.x * 0.74);
        dialog.onWindowAttributesChanged(lpParams);
        return dialog;
    }


}
