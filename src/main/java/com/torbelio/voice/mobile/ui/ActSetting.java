/*
 * Builds the settings screen: firmware version and update hint, light mode, voice tip, an
 * automatic devocal switch, and links to FAQ, help, feedback, the product page and about. Rows
 * that act on the device check the inherited deviceName first and show a connect-device toast when
 * it is empty. onDeviceModify redraws the version hint and syncs the devocal setting when it is
 * called with a device name. A broadcast receiver for Wi-Fi and connectivity changes is registered
 * in onCreate and removed in onDestroy, and it only logs what it sees. Firmware details are
 * requested only while FirmwareApi.currentFirmware is still null.
 */
package com.torbelio.voice.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.callback.FileCallback;
import com.torbelio.library.audio.firmware.FirmwareUpdateDialog;
import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.SharedPrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.task.BaseCallback;
import com.torbelio.voice.mobile.base.task.FirmwareApi;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.voicemodify.SelectDialog;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.util.SdkLog;
import com.solvifen.swiss.util.Utils;
import com.xiaomi.maiba.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class ActSetting extends BaseActivity implements View.OnClickListener {
    private TextView versionText;
    private TextView voiceTipText;
    private TextView lightStateText;
    private TextView newVersionText;
    private SwitchButton autoDevocalSwitch;
    private View autoDevocalLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        initView();
        initData();
        // Registered after the views exist; onDestroy unregisters the same receiver, so the two
        // calls must stay paired.
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Three actions share one receiver, which tells them apart with separate checks on the
        // intent action.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    private void unregister() {
        unregisterReceiver(receiver);
    }

    /****
     *
     * 判断网络连接
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra("wifi_state", 0);
                SdkLog.error(TAG, "wifiState" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                }
            }
            //这个监听wifi的连接状态即是否连上了一个有效无线路由
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The network info extra tells whether Wi-Fi is attached to a network; a missing
                // extra is skipped.
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                    } else {

                    }
                }
            }

            // 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                //获取联网状态的NetworkInfo 对象
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                SdkLog.info(TAG, "CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    //判断当前是否已经连接
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            SdkLog.error(TAG, "当前WiFi连接可用 ");

                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                            SdkLog.error(TAG, "当前移动网络连接可用 ");

                        }

                    } else {
                        SdkLog.error(TAG, "当前没有网络连接，请确保你已经打开网络 ");

                    }

                    SdkLog.error(TAG, "info.getTypeName()" + networkInfo.getTypeName());
                    SdkLog.error(TAG, "getSubtypeName()" + networkInfo.getSubtypeName());

                    SdkLog.error(TAG, "getState()" + networkInfo.getState());
                    SdkLog.error(TAG, "getDetailedState()" + networkInfo.getDetailedState().name());
                    SdkLog.error(TAG, "getDetailedState()" + networkInfo.getExtraInfo());
                    SdkLog.error(TAG, "getType()" + networkInfo.getType());
                } else {
                    SdkLog.error(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // after the screen is gone.
        unregister();
    }

    /**
     * Fetches only while FirmwareApi.currentFirmware is null. On success it redraws the version
     * row with the current deviceName and downloads the firmware, the file FirmwareUpdateDialog
     * sends.
     */
    private void requestDeviceInfo(){
        if(FirmwareApi.currentFirmware == null){
            FirmwareApi.fetchFirmwareInfo(new BaseCallback() {
                @Override
                public void onSuccess(Object tag, int resultCode) {
                    refreshVersionInfo(deviceName);
                    // The download goes to a fixed file name in StoragePaths.CACHE_DIR; its
                    // success callback does nothing further here.
                    FirmwareApi.downloadFirmware(new FileCallback(StoragePaths.CACHE_DIR, "MiKSet_0425.ota") {
                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                        }
                    });
                }

                @Override
                public void onError(Object tag, int httpResponseCode, String msg) {
                    super.onError(tag, httpResponseCode, msg);
                }

                @Override
                public void onAfter(Object tag) {
                    super.onAfter(tag);
                }
            });
        }
    }

    @Override
    public void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_setting);

        voiceTipText = ApiUtil.findActivityView(mActivity, R.id.tv_tip_voice);
        lightStateText = ApiUtil.findActivityView(mActivity, R.id.tv_light_state);
        autoDevocalLayout = ApiUtil.findActivityView(mActivity, R.id.ll_devocal_auto);
        autoDevocalSwitch = ApiUtil.findActivityView(mActivity, R.id.swb_shade);
        versionText = ApiUtil.findActivityView(mActivity, R.id.tv_vision);
        newVersionText = ApiUtil.findActivityView(mActivity, R.id.tv_has_new);
        ApiUtil.findActivityView(mActivity, R.id.ll_faq).setOnClickListener(this);
        // Draws the version row from the current device info first, then asks for firmware info,
        // which redraws it on success.
        refreshVersionInfo(deviceName);
        requestDeviceInfo();
    }

    private void refreshVersionInfo(String deviceName){
        // Uses the argument rather than the deviceName field, so onDeviceModify can pass the new
        // name. The has-new-version text appears only when the name is non-empty, contains the
        // fixed marker text, and compareVersions of 0.4.20 against the current firmware version is
        // positive; every other case shows the plain version tip.
        versionText.setText("V " + DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion());
        if(TextUtils.isEmpty(deviceName) || !deviceName.contains("星河K歌")||(Utils.compareVersions("0.4.20",DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion()) <= 0)){
            newVersionText.setText(getString(R.string.str_version_info_tip));
        }else{
            newVersionText.setText(getString(R.string.str_has_new_version));
        }
    }

    @Override
    public void onDeviceModify(String deviceName) {
        refreshVersionInfo(deviceName);
        // With a device, the stored devocalautotype preference is pushed to RecordParamUtils with
        // the same mapping as the switch: enabled gives 0, disabled gives 1. Without one, the
        // switch is just turned off.
        if (!TextUtils.isEmpty(deviceName)) {
            boolean autoPlayEnabled = SharedPrefUtils.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), "devocalautotype", false);
            RecordParamUtils.setDevocalAutoType(!autoPlayEnabled ? 1 : 0);
        } else {
            autoDevocalSwitch.setChecked(false);
        }
    }

    @Override
    public void initData() {
        voiceTipText.setText(R.string.str_ans_high);
        versionText.setText("V " + DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion());
        lightStateText.setText(RecordParamUtils.getLightName());
        findViewById(R.id.ll_tip_voice).setOnClickListener(this);
        findViewById(R.id.ll_light).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
        findViewById(R.id.ll_use_help).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_product).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        // The initial switch state is set before the listener below is attached, so this setup
        // cannot trigger the toasts or write through RecordParamUtils.
        if (TextUtils.isEmpty(deviceName)) {
            autoDevocalSwitch.setChecked(false);
        } else {
            boolean autoPlayEnabled = SharedPrefUtils.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), "devocalautotype", false);
            autoDevocalSwitch.setChecked(autoPlayEnabled);
        }

        autoDevocalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without a device, the switch is forced back off and nothing is written.
            if (TextUtils.isEmpty(deviceName)) {
                ToastUtils.show(R.string.tip_connect_device);
                autoDevocalSwitch.setChecked(false);
            }else{
                // Checked maps to devocal auto type 0 and unchecked to 1, the same mapping
                // onDeviceModify uses.
                if (isChecked) {
                    RecordParamUtils.setDevocalAutoType(0);
                    ToastUtils.show(R.string.str_tip_snp_open);
                }else{
                    RecordParamUtils.setDevocalAutoType(1);
                    ToastUtils.show(R.string.str_tip_snp_close);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_voice:
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                    return;
                }

                // With a device connected, this row takes no further action.
                break;
            case R.id.ll_version:
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                    return;
                }
                // Same test as the has-new-version branch of refreshVersionInfo, so the update
                // dialog opens only when that hint would show for this deviceName.
                if(deviceName.contains("星河K歌")&&(Utils.compareVersions("0.4.20",DeviceProxy.getInstance().getDeviceInfo().getFirmwareVersion()) > 0)){
                    new FirmwareUpdateDialog(mActivity).build().show();
                }
                break;
            case R.id.ll_light:
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                    return;
                }

                // Offers RecordParamUtils.lightState as the choices; the chosen name goes to the
                // row label and its type to RecordParamUtils.
                SelectDialog.showSelect(mActivity, 0, RecordParamUtils.lightState, (type, name) -> {
                    lightStateText.setText(name);
                    RecordParamUtils.setLightState(type);
                });
                break;
            case R.id.ll_faq:
                startActivity(new Intent(mActivity, ActFAQ.class));
                break;
            case R.id.ll_use_help:
                startActivity(new Intent(mActivity, ActHelpePage.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(mActivity, ActFeedBack.class));
                break;
            case R.id.ll_product:
                // The product page opens through ApiUtil.openCommentWeb with an empty second
                // argument.
                ApiUtil.openCommentWeb(mActivity,"https://shop.example/#/product/view?product_id=1190900020&client_id=YOUR_CLIENT_ID&masid=20029.00001","");
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(mActivity, ActAboutUs.class));
                break;
        }
    }
}
