// Replacement for the multi-image selector's builder (not served): starts ImagePickerActivity,
// which returns the chosen image paths in the extra "select_result".
package me.nereo.selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class c_2 {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_ORIGIN = "default_list";

    /**
     * The picker reports its messages here, as string resource ids.
     */
    static a callback;

    private int count = 9;
    private ArrayList<String> origin;

    public interface a {
        void ai(int resId);
    }

    public static c_2 mz() {
        return new c_2();
    }

    /**
     * The picker has no camera cell, so only false is met.
     */
    public c_2 aC(boolean showCamera) {
        return this;
    }

    public c_2 a(a callback) {
        c_2.callback = callback;
        return this;
    }

    public c_2 bW(int count) {
        this.count = count;
        return this;
    }

    /**
     * Several images may be chosen; the picker always works so.
     */
    public c_2 mB() {
        return this;
    }

    public c_2 b(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void d(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putStringArrayListExtra(EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
