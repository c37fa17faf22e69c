/*
 * Shows the agreement settings screen, sets its title text and lets the back view close it.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.xiaomi.maiba.R;

public class ActSettingAgreement extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_agreement);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) ApiUtil.findActivityView(mActivity, R.id.tv_title)).setText(getString(R.string.str_agreement_setting_title));
        // Calls finish directly, so unlike screens that go through onBackCode, no result is set
        // here.
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(view -> finish());
    }
}
