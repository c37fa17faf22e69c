/*
 * Shows the FAQ layout; its only logic is that tapping the pll_back view calls onBackCode.
 * initView runs after setContentView, so the lookup finds that view.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.view.View;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.xiaomi.maiba.R;

public class ActFAQ extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_faq);
        initView();
    }

    @Override
    public void initView() {
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackCode();
            }
        });
    }
}
