/*
 * A configurable message or text-input dialog built from a single inflated layout with a title, a
 * message, an editor, and confirm and cancel buttons. Unlike BaseDialog, the constructor builds
 * and sizes the Dialog immediately, and the chainable setters then configure texts, modes and
 * button behaviour before showDialog. Setters that install button handlers replace earlier
 * handlers on the same button, so the last one called wins. dismissDialog drops the Dialog
 * reference, which makes each instance single-use. The static helpers show a bottom-anchored
 * confirm dialog or a centred input dialog.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.solvifen.alaya.util.ToastUtils;
import com.xiaomi.maiba.R;

public class MessageDialog {

    private DismissListener dismissListener;
    private Dialog dialog;
    private View contentView;
    private Button cancelButton;
    private Button confirmButton;
    private TextView messageView;
    private EditText editText;
    private TextView titleView;
    private View editorLayout;
    private View deleteLayout;
    private Activity activity;

    /**
     * Uses the centred style, not the bottom sheet.
     */
    public MessageDialog(Activity activity) {
        this(activity, false);
    }


    /**
     * The style and gravity depend on isBottom. contentView is still null in a new instance, so
     * the layout is inflated and bound on every construction.
     */
    public MessageDialog(Activity activity, boolean isBottom) {
        this.activity = activity;
        dialog = new Dialog(activity, isBottom ? R.style.ActionSheetDialogStyle : R.style.CustomProgressDialog);
        if (contentView == null) {
            contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_ksong_dialog, null);
            bindViews(contentView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, layoutParams);
        // Touching outside never closes this dialog, so it closes only through a button or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        if (isBottom) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.x = 0;
        // The vertical offset is 3% of the screen width with integer division, for example 1080 *
        // 3 / 100 = 32 px. The width is 94% truncated, for example 1080 * 0.94 = 1015.2, giving
        // 1015 px.
        windowParams.y = DisplayUtil.getScreenSizeFromContext().x * 3 / 100;
        Point screenSize = DisplayUtil.getScreenSize(activity);
        windowParams.width = (int) (screenSize.x * 0.94);
        dialog.onWindowAttributesChanged(windowParams);
        // Fires for every dismissal, including the one in dismissDialog, and reads dismissListener
        // at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

    }

    /**
     * Every id looked up here must exist in layout_ksong_dialog, or the cast or the click-listener
     * call below fails.
     */
    private void bindViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        editText = (EditText) view.findViewById(R.id.et_message);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        editorLayout = view.findViewById(R.id.ll_editor);
        deleteLayout = view.findViewById(R.id.fl_delete);
        // The delete control empties the editor and moves focus back into it so the user can
        // retype.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        });

    }

    /**
     * An empty or null title keeps the layout's default text.
     */
    public MessageDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }


    /**
     * Closes the dialog before calling the listener, so the listener always runs with the dialog
     * already gone. A null listener just closes it.
     */
    public MessageDialog setConfirmButton(String text, int color, View.OnClickListener confirmListener) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Replaces any earlier confirm handler and leaves the button text and colour unchanged.
     */
    public MessageDialog setConfirmListener(View.OnClickListener confirmListener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * An empty input shows a toast and returns before dismissDialog, so the dialog stays open.
     * Whitespace counts as input, because TextUtils.isEmpty checks only the length. With a null
     * listener the button simply closes the dialog.
     */
    public MessageDialog setConfirmInputListener(int color, InputListener inputListener) {
        confirmButton.setTextColor(color);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null) {
                    String input = getInputText();
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.show(R.string.str_please_input_new_name);
                        return;
                    } else {
                        inputListener.onConfirm(input);
                    }
                }
                dismissDialog();
            }
        });
        return this;
    }

    public MessageDialog setConfirmStyle(int color, View.OnClickListener confirmListener) {
        confirmButton.setTextColor(color);
        setConfirmListener(confirmListener);
        return this;
    }

    /**
     * Closes the dialog first and then calls the listener. createDialog passes null, so in the
     * factory dialogs cancel only closes.
     */
    public MessageDialog setCancelListener(final View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Shows either the editor or the plain message, never both.
     */
    public MessageDialog setEditMode(boolean isEdit) {
        ApiUtil.setVisible(editorLayout, isEdit);
        ApiUtil.setVisible(messageView, !isEdit);
        return this;
    }

    /**
     * Writes the text into both views, so in edit mode the input starts prefilled with the
     * message.
     */
    public MessageDialog setMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
        if (editText != null) {
            editText.setText(msg);
        }
        return this;
    }

    /**
     * Clearing the reference means a later showDialog cannot open anything, and a second call does
     * nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * focusEditText acts only when the editor is visible, so setEditMode(true) must be called
     * before this for the keyboard to appear.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
        focusEditText();
    }

    /**
     * The text is returned untrimmed, and an empty string comes back when there is no editor.
     */
    public String getInputText() {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString().toString();
    }


    public MessageDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * The posted task runs 50 ms later on the UI thread, after show() has returned. It places the
     * cursor at the end, for example at position 3 for "abc", and then requests the soft keyboard.
     */
    public void focusEditText() {
        if (editText != null && editorLayout.getVisibility() == View.VISIBLE) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setSelection(editText.getText().toString().length());
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, 50);
        }
    }

    /**
     * Shared start of every factory: title, prefilled message, and a cancel button that only
     * closes.
     */
    private static MessageDialog createDialog(Activity context, boolean isBottom, String title, String message, View.OnClickListener cancelListener) {
        return new MessageDialog(context, isBottom).setTitle(title).setMessage(message).setCancelListener(cancelListener);
    }

    /**
     * A bottom-anchored message dialog whose confirm button closes and then calls confirmListener.
     */
    public static void showConfirmDialog(Activity context, String title, String message, View.OnClickListener confirmListener) {
        createDialog(context, true, title, message, null)
                .setConfirmStyle(Color.parseColor("#2AC489"), confirmListener)
                .setEditMode(false)
                .showDialog();

    }

    /**
     * A centred input dialog prefilled with message. Confirm hands the non-empty text to
     * inputListener and then closes.
     */
    public static void showInputDialog(Activity context, String title, String message, InputListener inputListener) {
        createDialog(context, false, title, message, null)
                .setConfirmInputListener(Color.parseColor("#2AC489"), inputListener)
                .setEditMode(true)
                .showDialog();
    }
    /**
     * The same as showInputDialog, but also reports the dialog's closing to dismissListener.
     */
    public static void showInputDialogWithDismiss(Activity context, String title, String message, InputListener inputListener,DismissListener dismissListener) {
        createDialog(context, false, title, message, null)
                .setConfirmInputListener(Color.parseColor("#2AC489"), inputListener)
                .setDismissListener(dismissListener)
                .setEditMode(true)
                .showDialog();
    }

    /**
     * Receives the editor's text only when it is non-empty.
     */
    public interface InputListener {
        void onConfirm(String text);
    }
}
