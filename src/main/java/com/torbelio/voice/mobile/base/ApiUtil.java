/*
 * Static helpers shared across screens. They reach the application Context and Handler through
 * ApiApplication, inflate and look up views, and set text and visibility while ignoring null
 * views. They also load local images through Picasso, read a stored id, open ActCommentWeb, hand a
 * cached APK to the package installer and dump lists to the log.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.voice.mobile.support.PrefsUtil;
import com.torbelio.voice.mobile.ui.ActCommentWeb;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.util.Logger;

import java.io.File;
import java.util.List;

public class ApiUtil {

    private static final String TAG = "ApiUtil";

    public static Context getContext() {
        return ApiApplication.getAppInstance();
    }

    public static Handler getHandler() {
        return ApiApplication.getHandler();
    }


    /**
     * The application context and a null root are used, so the view comes back unattached and its
     * root layout attributes apply only once a parent adds it.
     */
    public static View inflateView(@LayoutRes int resource) {
        return View.inflate(getContext(), resource, null);
    }


    /**
     * The cast to T is unchecked, so a wrong type surfaces as a ClassCastException where the
     * caller assigns the result.
     */
    public static <T extends View> T findActivityView(Activity activity, @IdRes int idRes) {
        return (T) activity.findViewById(idRes);
    }

    public static <T extends View> T findViewIn(View view, @IdRes int idRes) {
        return (T) view.findViewById(idRes);
    }

    public static void setTextOrEmpty(TextView textView, @StringRes int stringRes) {
        if (null == textView) {
            return;
        }
        // Only positive values are treated as resource ids; 0 or below clears the text instead.
        if (stringRes > 0) {
            textView.setText(stringRes);
        } else {
            textView.setText("");
        }
    }


    public static <T extends View> void setVisible(T view, boolean isVisible) {
        if (null == view) {
            return;
        }
        // Hidden views use GONE, so they give up their layout space rather than leaving a gap.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static <T extends ImageView> void loadImage(T imageView, File imagePathFile, Object placeholderId) {
        // A missing file returns before Picasso is called, leaving whatever the view already
        // shows.
        if (null == imagePathFile || !imagePathFile.exists()) {
            return;
        }
        // The image is always resized to 300 by 210. placeholderId is used only as the Picasso
        // request tag, so callers can pause or cancel requests by that object.
        Picasso.with(getContext())
                .load(imagePathFile)
                .resize(300, 210)
                .tag(placeholderId)
                .into(imageView);
    }

    public static <T extends ImageView> void loadImageFromPath(T imageView, String filePath, int newWidth, int newHeight) {
        if (null == imageView) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        loadImageSized(imageView, new File(filePath), newWidth, newHeight);
    }

    public static <T extends ImageView> void loadImageSized(T imageView, File imageFile, int newWidth, int newHeight) {
        if (null == imageFile) {
            return;
        }
        Picasso.with(getContext())
                .load(imageFile)
                .resize(newWidth, newHeight)
                .into(imageView);
    }

    public static String getUmicId() {
        return PrefsUtil.get("umic_id");
    }

    public static void openCommentWeb(Activity activity, String commentId, String basic) {
        Intent intent = new Intent(activity, ActCommentWeb.class);
        // ActCommentWeb receives commentId under the "key_url" extra and basic under "key_basic".
        intent.putExtra("key_url", commentId);
        intent.putExtra("key_basic", basic);
        activity.startActivity(intent);
    }

    /**
     * install the umic app
     */
    public static void installUmicApk() {
        // The path is built by plain string concatenation, so CACHE_DIR must end with a separator.
        // Without the file, nothing happens.
        File file = new File(StoragePaths.CACHE_DIR + "umic.apk");
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static <T> void logList(String tag, List<T> list) {
        if (null == list) {
            return;
        }
        int size = list.size();
        // Every element is logged at error level under ApiUtil's TAG, with the caller's tag as a
        // prefix. Elements must be non-null because toString is called on each one.
        for (int i = 0; i < size; i++) {
            Logger.e(TAG, tag + "index " + i + " element : " + list.get(i).toString());
        }
    }

}
