/*
 * Base for bottom-anchored dialogs whose content a subclass supplies through createContentView.
 * Nothing is built until the first showDialog, which inflates the content, creates the Dialog with
 * the chosen style and configures its window. The builder setters therefore only take effect if
 * they are called before that first show. Inside the dialog, the back key dismisses it, volume
 * keys pass the current volume to the onVolumeKeyPressed hook, and any dismissal is forwarded to
 * the registered DismissListener.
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

import com.torbelio.library.util.RecordParamUtils;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.xiaomi.maiba.R;

public abstract class BaseDialog {
    private Dialog dialog;
    protected Activity activity;
    /**
     * Read only inside createDialog, so changing it after the first show has no effect.
     */
    private boolean cancelOnTouchOutside = true;
    private int styleRes = R.style.ActionSheetDialogStyle;
    private DismissListener dismissListener;
    private Window window;
    private WindowManager.LayoutParams layoutParams;

    public BaseDialog(Activity context) {
        activity = context;
    }

    public BaseDialog(Activity context, int style) {
        activity = context;
        styleRes = style;
    }

    /**
     * Runs once per instance, from showDialog. The subclass's createContentView and its view
     * binding happen here, not in the constructor.
     */
    private BaseDialog createDialog() {
        View view = createContentView(LayoutInflater.from(activity));
        dialog = new Dialog(activity, styleRes);
        dialog.setContentView(view);
        window = dialog.getWindow();
        // Zero decor padding plus a MATCH_PARENT width lets the dialog span the full screen width,
        // anchored bottom-left.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        layoutParams.dimAmount = 0F;
        window.setAttributes(layoutParams);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Requiring a repeat count of 0 reacts only to the first event of a held key, so
                // holding back or volume does not fire repeatedly.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dismiss();
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                        && event.getRepeatCount() == 0) {
                        int currentVolume = DeviceStateChecker.getCurrentVolume();
                        onVolumeKeyPressed(currentVolume);
                }
                // Returning false leaves the key unconsumed, so the dialog's default key handling
                // still runs after these reactions.
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener field is read at dismiss time, so a listener set after creation is
                // still called.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    public BaseDialog setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }
    public BaseDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Called once, on the first showDialog. The returned view becomes the dialog's whole content.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    protected void onVolumeKeyPressed(int currentVolume) {}

    /**
     * Creates the Dialog on the first call and reuses the same instance on every later show.
     */
    protected void showDialog() {
        if (dialog == null) {
            createDialog();
        }
            dialog.show();
    }

    /**
     * Before the first show there is no Dialog and this does nothing. After dismissal the Dialog
     * is kept, so showDialog can open it again.
     */
    protected void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected String deviceName;

    /**
     * Besides storing the name, this sets the global RecordParamUtils.sceneType, for example 1 for
     * a name containing "Acme SOLO". A null name throws inside getDeviceType.
     */
    protected BaseDialog setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        RecordParamUtils.sceneType = DialogHelper.getDeviceType(deviceName);
        return this;
    }
}
