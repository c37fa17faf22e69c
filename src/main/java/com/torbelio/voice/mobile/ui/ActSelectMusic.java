/*
 * Lets the user pick a music file, either from WIFIAccomActivity or from the system content picker
 * for audio, and returns the resolved path to the caller under key_basic. onActivityResult turns
 * each picker's reply into a path and, when one is found, closes the screen at once through
 * onBackCode. Without a path, the screen finishes without setting a result of its own.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.wifi.WIFIAccomActivity;
import com.solvifen.alaya.audio.util.FilePathUtil;
import com.xiaomi.maiba.R;

public class ActSelectMusic extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_LOCAL_MUSIC = 3004;
    public static final int REQUEST_WIFI_MUSIC = 3003;
    /**
     * Holds the last resolved path; empty means there is nothing to return.
     */
    private String selectedPath = "";
    @Override
    public void onBackCode() {
        // A result is set only for a non-empty path, so a plain back press leaves whatever result
        // the activity already had.
        if(!TextUtils.isEmpty(selectedPath)){
            setResult(RESULT_OK,new Intent().putExtra("key_basic",selectedPath));
        }
        super.onBackCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_music);
        initView();
    }

    @Override
    public void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(getString(R.string.str_add_music));
        ApiUtil.findActivityView(mActivity, R.id.ll_wifi).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.ll_local).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wifi:
                startActivityForResult(new Intent(mActivity, WIFIAccomActivity.class), REQUEST_WIFI_MUSIC);
                break;
            case R.id.ll_local:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*"); //选择音频
                // Limits the picker to content that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_LOCAL_MUSIC);
                break;
            case R.id.pll_back:
                onBackCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so a cancelled or failed pick never returns an earlier path; the result
        // code is not checked.
        selectedPath = "";
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_WIFI_MUSIC:
                // The Wi-Fi screen's reply carries its path in the filePath extra.
                selectedPath = data.getStringExtra("filePath");
                break;
            case REQUEST_LOCAL_MUSIC:
                Uri uri = data.getData();
                // FilePathUtil turns the content URI into a file path; an empty result keeps the
                // screen open.
                selectedPath = FilePathUtil.getPathFromUri(mActivity, uri);
                break;
        }
        if (!TextUtils.isEmpty(selectedPath)) {
            onBackCode();
        }
    }
}
