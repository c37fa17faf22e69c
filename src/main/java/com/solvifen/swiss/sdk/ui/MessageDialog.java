/*
 * Shows a centered dialog whose text is the swiss_dialog_message string resource formatted with
 * the given message. The dialog is built lazily on the first show and reused afterwards, so later
 * changes to message or context do not reach it. Dismiss does nothing before the first show.
 */
package com.solvifen.swiss.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvifen.swiss.R;

public class MessageDialog {

    protected Context context;
    protected String message;
    private Dialog dialog;
    private Window window;
    private boolean cancelableOnTouchOutside = false;


    public MessageDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    private View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.swiss_dialog_delay_test, null);
        TextView messageText = (TextView) view.findViewById(R.id.swiss_dialog_message);
        messageText.setText(String.format(context.getString(R.string.swiss_dialog_message), message));
        return view;
    }


    private MessageDialog buildDialog() {
        final View view = createContentView(LayoutInflater.from(context));
        dialog = new Dialog(context, R.style.SwissActionSheetDialogStyle);
        dialog.setContentView(view);
        window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        // The flag is read only at build time, and nothing in this class changes it from false.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for a back-key event with no repeat consumes it, so pressing back
                // does not close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        return this;
    }

    public void show() {
        if (dialog == null)
            buildDialog();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
