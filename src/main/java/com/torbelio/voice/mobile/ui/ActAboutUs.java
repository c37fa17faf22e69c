/*
 * Shows the about screen: a title bar with a back button, the app version, and links to the user
 * agreement and privacy policy screens. initView binds the views, fills in the version and sizes
 * each container to the width of its link. initData then registers this activity as the click
 * listener, and onClick opens the matching screen.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.xiaomi.maiba.R;

/**
 * 关于我们
 *
 */
public class ActAboutUs extends BaseActivity implements View.OnClickListener {

    private View agreementContainer;

    private View privacyContainer;

    private TextView versionText;

    private View agreementLink;

    private View privacyLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        initView();
        initData();
    }

    @Override
    public void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_about_us);

        versionText = ApiUtil.findActivityView(mActivity, R.id.tv_vision);
        agreementLink = ApiUtil.findActivityView(mActivity, R.id.user_agreement);
        privacyLink = ApiUtil.findActivityView(mActivity, R.id.privacy_policy);


        agreementContainer = ApiUtil.findActivityView(mActivity, R.id.view_agreement);
        privacyContainer = ApiUtil.findActivityView(mActivity, R.id.view_privacy);

        versionText.setText(buildVersionText());

        // Widths are zero until layout has run, so the read is posted to run after the link has
        // been measured. The container then gets exactly that width. Its parent must be a
        // LinearLayout for the cast to hold.
        agreementLink.post(() -> {
            int width = agreementLink.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)agreementContainer.getLayoutParams();
            params.width = width;

            agreementContainer.setLayoutParams(params);

        });

        // The same post-layout width match is done for the privacy container.
        privacyLink.post(() -> {
            int width = privacyLink.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)privacyContainer.getLayoutParams();
            params.width = width;

            privacyContainer.setLayoutParams(params);
        });

    }

    @Override
    public void initData() {
        // The views are looked up again rather than taken from the fields. The version text is
        // registered too, but its branch in onClick does nothing.
        ApiUtil.findActivityView(mActivity, R.id.tv_vision).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.user_agreement).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.privacy_policy).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vision:
                break;
            case R.id.user_agreement:
                startActivity(new Intent(this, ActSettingAgreement.class));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, ActSettingPrivacy.class));
                break;
        }
    }

    /**
     * Prefixes the version reported by DeviceStateChecker with "V"; for example, 1.2.0 becomes
     * V1.2.0.
     */
    private String buildVersionText() {
        return "V" + DeviceStateChecker.getVersion(mActivity);
    }
}
