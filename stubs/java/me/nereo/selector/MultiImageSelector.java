// Replacement for the multi-image selector's builder (not served): starts ImagePickerActivity,
// which returns the chosen image paths in the extra "select_result".
package me.nereo.selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_ORIGIN = "default_list";

    /**
     * The picker reports its messages here, as string resource ids.
     */
    static Callback callback;

    private int count = 9;
    private ArrayList<String> origin;

    public interface Callback {
        void onMessage(int resId);
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * The picker has no camera cell, so only false is met.
     */
    public MultiImageSelector showCamera(boolean showCamera) {
        return this;
    }

    public MultiImageSelector callback(Callback callback) {
        MultiImageSelector.callback = callback;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /**
     * Several images may be chosen; the picker always works so.
     */
    public MultiImageSelector multi() {
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putStringArrayListExtra(EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
