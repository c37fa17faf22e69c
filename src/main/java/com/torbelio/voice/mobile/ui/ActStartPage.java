/*
 * Runs the launch sequence: on creation it reports device details to the server, asks the server
 * for a newer version, and routes the user through a first-run index page, the agreement page and
 * a permission request before opening RecordActivity and closing itself. The version check and the
 * routing run side by side and meet in openRecordPage, which holds the hand-off through the shared
 * flags checked, updating and recordPageWaiting. The check's onAfter callback and the dismissal of
 * the update offer each retry that hand-off. A refused permission leads to a dialog that either
 * quits or sends the user to the app's settings, and onResume checks again on return.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.task.BaseCallback;
import com.torbelio.voice.mobile.base.task.BaseObjCallback;
import com.torbelio.voice.mobile.base.task.NetUtil;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.bean.VersionBean;
import com.torbelio.voice.mobile.bean.VersionInfo;
import com.torbelio.voice.mobile.support.PermissionUtils;
import com.torbelio.voice.mobile.support.PrefsUtil;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.torbelio.voice.mobile.widget.voicemodify.CommonDialog;
import com.torbelio.voice.mobile.widget.voicemodify.MessageDialog;
import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.swiss.util.Utils;
import com.xiaomi.maiba.R;

import java.util.HashMap;
import java.util.Map;

public class ActStartPage extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell which launched page has returned.
     */
    private static final int REQUEST_INDEX_PAGE = 1000;
    private static final int REQUEST_AGREEMENT = 1001;

    private View welcomeView;
    /**
     * Set while the update offer dialog is showing; cleared when it is dismissed.
     */
    private boolean updating = false;
    /** The update check has answered; until then, and while its offer shows, the main screen waits. */
    private boolean checked = false;
    /**
     * Set when routing reached the record page before the hand-off was allowed, so the
     * version-check callback or the offer's dismissal can finish it.
     */
    private boolean recordPageWaiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_page);
        uploadDeviceInfo();
        checkUpgrade();
        initView();
    }

    /**
     * Marks a trip to the app settings screen, so the next onResume checks the permissions once
     * more.
     */
    boolean returnedFromSettings = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            // Cleared before the check, so each trip to settings leads to one recheck and later
            // resumes do nothing.
            returnedFromSettings = false;
            ensureRecordPermission();
        }
    }

    @Override
    public void initView() {
        welcomeView = findViewById(R.id.welcome_iv);
        // If the update offer is already showing, routing is skipped here.
        if (updating) return;

        welcomeView.setAlpha(0.0f);
        routeNextPage();
    }

    private void routeNextPage() {
        // First launch: the flag is stored before the index page opens, so the next routing call
        // goes on to the agreement check.
        if (!PrefsUtil.getBoolean("first_input")) {
            PrefsUtil.setBoolean("first_input", true);
            startActivityForResult(new Intent(mActivity, ActIndextPage.class), REQUEST_INDEX_PAGE);
        } else if (!PrefsUtil.getBoolean("first_agreement")) {
            // This class only reads first_agreement and never writes it, so each routing call
            // reopens the agreement page until the flag is set to true.
            startActivityForResult(new Intent(mActivity, ActAgreement.class), REQUEST_AGREEMENT);
        } else {
            ensureRecordPermission();
        }
    }

    private void openRecordPage() {
        // This screen closes here, so it stays until an offer of a newer version can show on it.
        if (!checked || updating) {
            recordPageWaiting = true;
            return;
        }
        startActivity(new Intent(mActivity, RecordActivity.class));
        onBackCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK: a confirmed index page resumes routing, which now goes on to the
        // agreement check.
        if (-1 == resultCode && REQUEST_INDEX_PAGE == requestCode) {
            routeNextPage();
        }
        if (requestCode == REQUEST_AGREEMENT) {
            // 0 is RESULT_CANCELED: declining the agreement ends the app's start; any other result
            // routes on.
            if (resultCode == 0) {
                finish();
            } else {
                routeNextPage();
            }
        }
    }

    /**
     * Posts device details to the server; a non-empty build version in the reply is stored under
     * "umic_id", and errors only go to the base callback.
     */
    private void uploadDeviceInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("mac", DeviceStateChecker.getMacAddress());
        params.put("manufact", Build.BRAND);
        // The keys are paired with these Build fields as written: "manufact" gets BRAND and
        // "brand" gets MODEL.
        params.put("brand", Build.MODEL);
        params.put("os", "android");
        params.put("osver", Build.VERSION.RELEASE);
        NetUtil.requestObject(mActivity, "https://203.0.113.10:444/user/upsert", params, VersionInfo.class, new BaseObjCallback() {

            @Override
            public void onSuccess(Object uniqueId, Object response) {
                handleVersionInfo(uniqueId, (VersionInfo) response);
            }

            @Override
            public void onError(Object uniqueId, String Error) {
                super.onError(uniqueId, Error);
            }

            public void handleVersionInfo(Object uniqueId, VersionInfo versionInfo) {
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getBuildVersion())) {
                    PrefsUtil.set("umic_id", versionInfo.getBuildVersion());
                }
            }
        });

    }

    private void checkUpgrade() {
        // The request sends no parameters and the reply is parsed as a VersionBean; success may
        // show the update offer before onAfter runs.
        NetUtil.requestObjectOrData(mActivity, "https://203.0.113.10:444/upgrade/checkversion.json", null, VersionBean.class, new BaseObjCallback() {

            @Override
            public void onSuccess(Object uniqueId, Object response) {
                handleVersionBean(uniqueId, (VersionBean) response);
            }

            @Override
            public void onError(Object uniqueId, String Error) {
                super.onError(uniqueId, Error);
            }

            @Override
            public void onAfter(Object uniqueId) {
                super.onAfter(uniqueId);
                // Marks the check as answered whatever the reply was, then retries a hand-off that
                // was held back; if the offer is showing, updating still holds it until dismissal.
                checked = true;
                if (recordPageWaiting) {
                    openRecordPage();
                }
            }

            public void handleVersionBean(Object uniqueId, VersionBean versionBean) {
                if (versionBean == null) return;
                DownloadInfo downloadInfo = versionBean.getDownLoad();
                if (downloadInfo == null) return;

                // A null server version becomes "" so the emptiness check below can test both
                // strings the same way.
                String newVersion = downloadInfo.getAndroidVersion() == null ? "" : downloadInfo.getAndroidVersion();
                String oldVersion = DeviceStateChecker.getVersion(mActivity);
                // If either version string is empty no comparison is made, so no offer is shown.
                if (!newVersion.equals("") && !oldVersion.equals("")) {
                    // A positive comparison result means the server version is newer: it is stored
                    // in the application and offered to the user.
                    if (Utils.compareVersions(newVersion, oldVersion) > 0) {
                        KsongApplication.setNewVersionInfo(downloadInfo);
                        showUpdateDialog(downloadInfo);
                    }
                }
            }
        });
    }


    private void showUpdateDialog(DownloadInfo downloadInfo) {
        // Set before the dialog is built, so openRecordPage waits even if routing finishes while
        // the offer is on screen.
        updating = true;
        Dialog offer = CommonDialog.showConfirmWithTitle(mActivity, ResourceUtil.getString(R.string.downapk_hint),
                getString(R.string.updatemsg_hint, downloadInfo.getAndroidVersion()), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Confirming downloads the package as "umic.apk"; only a failure gives
                        // feedback here, as a toast.
                        NetUtil.downloadFile(mActivity, downloadInfo.getUrl(), "umic.apk", new BaseCallback() {
                            @Override
                            public void onSuccess(Object uniqueId, int statusCode) {
                                super.onSuccess(uniqueId, statusCode);
                            }

                            @Override
                            public void onError(Object uniqueId, int statusCode, String error) {
                                super.onError(uniqueId, statusCode, error);
                                ToastUtils.show(R.string.str_down_failed);
                            }
                        });
                    }
                }).getDialog();
        // Dismissal, whether after confirming or not, releases the hand-off and completes it if
        // routing was already waiting.
        offer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updating = false;
                if (recordPageWaiting) {
                    openRecordPage();
                }
            }
        });
    }


    public static final int REQUEST_RECORD_PERMISSION = 1355;

    private void ensureRecordPermission() {
        // When every required permission is already granted, the hand-off is attempted at once
        // with no prompt.
        if (PermissionUtils.hasPermissions(mActivity, PermissionUtils.REQUIRED_PERMISSIONS)) {
            openRecordPage();
            return;
        }
        ActivityCompat.requestPermissions(mActivity, PermissionUtils.REQUIRED_PERMISSIONS, REQUEST_RECORD_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.e("onRequestPermissionsResult");
        // Only results for this screen's own request code are handled.
        if (requestCode == REQUEST_RECORD_PERMISSION) {
            // Any denial among the required permissions leads to the explanation dialog instead of
            // the record page.
            if (PermissionUtils.allGranted(grantResults)) {
                openRecordPage();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Explains that recording needs the microphone, camera and storage permissions and asks the
     * user to grant them in the app's settings.
     */
    private void showPermissionDialog() {
        Logger.e("openAppDetails");
        MessageDialog dialog = new MessageDialog(mActivity, true);
        dialog.setTitle("权限提示");
        dialog.setMessage("录制音视频文件需要使用到 “本地录音” “拍照和录像” 和 “读写手机存储” 等权限，请到 “应用信息 -> 权限” 中授予！");
        dialog.setEditMode(false);

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the dialog closes this screen without reaching the record page.
                finish();
            }
        });

        dialog.setConfirmButton("去授权", Color.parseColor("#00BFA5"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(mActivity);
                // The flag is set here so the next onResume calls ensureRecordPermission again.
                returnedFromSettings = true;
            }
        });
        dialog.showDialog();
    }
}
