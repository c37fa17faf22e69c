/*
 * Shows the agreement page with links to the user agreement and the privacy policy, and records
 * the user's answer. Agreeing stores "first_agreement" as true, then finishes with RESULT_OK;
 * disagreeing is handed to BaseActivity's onBackCode.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.PrefsUtil;
import com.xiaomi.maiba.R;

/**
 * The first-start agreement. Agree keeps "first_agreement" and returns RESULT_OK; disagree or back
 * returns RESULT_CANCELED, on which the start page closes the app.
 */
public class ActAgreement extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreement);
        // initView runs after setContentView because it looks up views in the layout that was just
        // set.
        initView();
    }

    @Override
    public void initView() {
        ApiUtil.findActivityView(mActivity, R.id.user_agreement).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.privacy_policy).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.tv_agree).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.tv_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agreement:
                // Both documents open on top of this page, which stays behind them until the user
                // agrees or disagrees.
                startActivity(new Intent(this, ActSettingAgreement.class));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, ActSettingPrivacy.class));
                break;
            case R.id.tv_agree:
                // The flag is stored before the result is set and the page finishes, so it
                // persists even though the page closes right away.
                PrefsUtil.setBoolean("first_agreement", true);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_disagree:
                // Disagreeing goes through the same onBackCode path as the back key, so both end
                // the page the same way.
                onBackCode();
                break;
        }
    }
}
