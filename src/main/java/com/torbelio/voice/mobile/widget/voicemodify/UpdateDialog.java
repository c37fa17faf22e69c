/*
 * Centred dialog that announces a new app version and offers confirm and cancel buttons, both of
 * which close it. The dialog is built lazily on the first showDialog, and the hint text is
 * formatted at that moment, so setVersionName must be called before the first show. The
 * constructors are package-private, so other classes in this package, such as DialogHelper, create
 * it.
 */
package com.torbelio.voice.mobile.widget.voicemodify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.xiaomi.maiba.R;

public class UpdateDialog {
    private Dialog dialog;
    protected Activity activity;

    private boolean cancelOnTouchOutside = false;
    private int styleRes = R.style.ActionSheetDialogStyle;


    private String versionName;

    private Button confirmButton;
    private Button cancelButton;
    private TextView hintView;


    private Window window;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Package-private, so only this package, such as DialogHelper.showUpdateDialog, creates the
     * dialog.
     */
    UpdateDialog(Activity context) {
        activity = context;
    }

    UpdateDialog(Activity context, int style) {
        activity = context;
        styleRes = style;
    }

    /**
     * Runs once, from the first showDialog. setCancelable(false) makes the back key ignored, so
     * only the two buttons close the dialog.
     */
    private UpdateDialog createDialog() {
        View view = inflateView(LayoutInflater.from(activity));
        dialog = new Dialog(activity, styleRes);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        layoutParams = window.getAttributes();
        Point screenSize = DisplayUtil.getScreenSize(activity);
        // 80% of the screen width, truncated, for example 1080 * 0.8 = 864 px.
        layoutParams.width = (int) (screenSize.x*0.8);
        layoutParams.x = 0;
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        layoutParams.dimAmount = 0F;
        window.setAttributes(layoutParams);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return this;
    }

    private View inflateView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.app_update_dialog, null);
        bindViews(contentView);
        return contentView;
    }
    private void bindViews(final View view) {
        hintView = ApiUtil.findViewIn(view, R.id.tv_apk_hint);

        // versionName is read here, when the dialog is built, so changing it after the first
        // showDialog does not update the text.
        hintView.setText(String.format(activity.getString(R.string.updatemsg_hint), versionName));
        confirmButton = ApiUtil.findViewIn(view, R.id.downapk_confirm);
        cancelButton = ApiUtil.findViewIn(view, R.id.downapk_cancel);
        // Only cancelling sets the application's apkUpdateDeclined flag. Confirm just closes the dialog.
        cancelButton.setOnClickListener(v->{
            dismiss();
            KsongApplication.setApkUpdateDeclined(true);
        });
        confirmButton.setOnClickListener(v->{
            dismiss();
        });
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards.
     */
    protected void showDialog() {
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
    }

    public UpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * The Dialog is kept after dismissal, so showDialog can show the same instance again.
     */
    protected void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
