/*
 * Shows the privacy policy screen: a title bar whose back control closes the activity, and the
 * policy text from a string resource. buildPrivacyText turns one fixed character range of that
 * text into an underlined, blue, clickable link that opens the full policy in an in-app web page.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.xiaomi.maiba.R;

public class ActSettingPrivacy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_privacy);
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = ApiUtil.findActivityView(mActivity, R.id.tv_title);
        tvTitle.setText(getString(R.string.str_privacy_policy_title));

        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(v -> finish());

        TextView privacyTv = ApiUtil.findActivityView(mActivity, R.id.tv_privacy_policy);
        // A null lookup result skips the text setup instead of throwing.
        if (privacyTv != null) {
            SpannableString spannableString = buildPrivacyText();
            privacyTv.setText(spannableString);
            // Without LinkMovementMethod the TextView ignores taps on a ClickableSpan, so the link
            // would do nothing.
            privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private SpannableString buildPrivacyText() {
        SpannableString spannableString = new SpannableString(getString(R.string.str_privacy_policy_content));
        // Text shorter than 302 characters, the end of the span range, comes back unstyled, since
        // setSpan throws IndexOutOfBoundsException past the end; a 300-character text passes this
        // check but returns at the next.
        if (spannableString.length() < 294) return spannableString;
        if (spannableString.length() < 302) return spannableString;

        // Characters 294..302 of the content text form the link to the full policy page
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 294, 302, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the full policy page inside the app, headed by the same title string the
                // screen uses.
                ApiUtil.openCommentWeb(mActivity, "https://privacy.example/all/zh_CN/", getString(R.string.str_privacy_policy_title));
            }
        };
        // All three spans share one range and SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
        // edge stays outside the link.
        spannableString.setSpan(clickableSpan, 294, 302, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_font_blue));
        spannableString.setSpan(foregroundColorSpan, 294, 302, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
