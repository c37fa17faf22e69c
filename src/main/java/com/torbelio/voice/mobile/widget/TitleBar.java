/*
 * Wraps an inflated title-bar view so a screen can show and configure its back button, title and
 * right-hand action. The constructor looks up the child views once, and every later call works on
 * those cached references. Each configuring method first checks that the views it needs were found
 * and silently does nothing if they were not. A back button shown without its own listener calls
 * the owning activity's onBackCode.
 */
package com.torbelio.voice.mobile.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.xiaomi.maiba.R;

public class TitleBar {
    private View view;
    private BaseActivity activity;
    private TextView titleView;
    private View rightLayout;
    private TextView rightText;
    private ImageView leftIcon;
    private View backLayout;
    /**
     * The view must already be inflated with the expected child ids, because init runs right here
     * and never looks them up again.
     */
    public TitleBar(BaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    private void init(){
        backLayout = ApiUtil.findViewIn(view, R.id.pll_back);
        leftIcon = ApiUtil.findViewIn(view, R.id.iv_left);
        titleView = ApiUtil.findViewIn(view, R.id.tv_title);
        rightLayout = ApiUtil.findViewIn(view, R.id.pll_right);
        rightText = ApiUtil.findViewIn(view, R.id.tv_right);
    }
    /**
     * Passing -1 keeps the current icon, and passing null installs the default listener that calls
     * activity.onBackCode().
     */
    public void showBackButton(){
        setBackButton(-1, null);
    }

    /**
     * Makes the back area visible and replaces its click listener. A null listener falls back to
     * the activity's back handling, and an iconId of 0 or less leaves the icon as it is.
     */
    public void setBackButton(int iconId, View.OnClickListener onClickListener){
        if (backLayout == null || leftIcon == null) {
            return;
        }
        backLayout.setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackCode();
                }
            };
        }
        backLayout.setOnClickListener(onClickListener);
        // The -1 passed by showBackButton fails this test, so the icon's existing background
        // stays.
        if (iconId > 0) {
            leftIcon.setBackgroundResource(iconId);
        }
    }

    /**
     * Passes -1 and an empty string, so only visibility and the click listener change, and the
     * existing label and background stay.
     */
    public void setRightClickListener(View.OnClickListener onClickListener){
        setRightButton(-1,"", onClickListener);
    }

    public void setRightText(String text, View.OnClickListener onClickListener){
        setRightButton(-1,text, onClickListener);
    }
    /**
     * Shows the right area and installs the given listener as is, even null. The background is set
     * only for res > 0, and the text only when it is non-empty.
     */
    public void setRightButton(int res, String text, View.OnClickListener onClickListener){
        if (rightLayout == null || rightText == null) {
            return;
        }
        rightLayout.setVisibility(View.VISIBLE);
        if (rightLayout != null) {
            rightLayout.setOnClickListener(onClickListener);
        }
        if (rightText != null && res > 0) {
            rightText.setBackgroundResource(res);
        }
        // An empty or null text keeps whatever label the layout already shows.
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
    }

    public void setRightVisible(boolean isVisible) {
        ApiUtil.setVisible(rightLayout, isVisible);
    }

    /**
     * An id of 0 or less is ignored, and the title view is not even made visible. Otherwise the
     * string is resolved and passed to setTitle(String).
     */
    public void setTitle(int res){
        if (titleView == null) {
            return;
        }
        if (res > 0) {
            setTitle(ResourceUtil.getString(res));
        }
    }
    /**
     * The title view is always made visible here, even for an empty title, in which case the
     * previous text stays.
     */
    public void setTitle(String title){
        if (titleView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

}
