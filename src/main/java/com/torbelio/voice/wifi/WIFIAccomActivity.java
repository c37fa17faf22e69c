/*
 * Lists the audio files in the accompaniment directory while a local web server, bound over Wi-Fi,
 * lets a browser upload or delete files there. Server callbacks arrive through OnWsListener and
 * are turned into messages for mHandler, which changes the views and the shared fileList. On
 * creation the views are bound, any saved server state is restored, and initData checks
 * availability, binds the server and loads the file list in the background. Picking a row returns
 * its path to the caller under the extra "filePath". When the network drops, a running server is
 * stopped and needResumeServer is set, so onServAvailable can start it again.
 */
package com.torbelio.voice.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.util.TaskExecutor;
import com.xiaomi.maiba.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WIFIAccomActivity extends WebServActivity implements View.OnClickListener, OnWsListener {

    /**
     * Message codes for mHandler; each value must differ from the others so the switch in
     * handleMessage sends every message to a single case.
     */
    private static final int W_START = 257;
    private static final int W_STOP = 258;
    private static final int W_ERROR = 259;
    private static final int W_UPDATE = 260;
    private static final int W_UPLOADED_FILE = 261;
    private static final int W_DELETE = 262;
    private static final int SET_ADAPTER_DATA = 263;

    private String ipAddr;
    /**
     * Set only when onServUnavailable stops a running server; onServAvailable clears it after
     * restarting. It is also restored from the saved instance state.
     */
    private boolean needResumeServer = false;
    private TextView wifiHint;
    private TextView wifiIp;
    private ListView wifiListview;
    private File audiofile;
    /**
     * This static list is replaced with a new list on every initData call, and then on the main
     * thread by the list each background load has filled. It is read by the adapter and deletes;
     * an item click takes the row the list shows.
     */
    public static List<LocalAudioBean> fileList;
    private FileListAdapter fileListAdapter;
    private CommonUtil mCommonUtil;
    /**
     * The single directory handed to doBindService together with StoragePaths.BASE_DIR.
     */
    private String[] webAppointDirectory = {StoragePaths.ACCOM_DIR_NO_SEP};
    /**
     * Stays empty until a row is picked; while empty, onBackCode finishes without setting a
     * result.
     */
    private String selectFilePath = "";

    /**
     * Created with no Looper argument, so it runs messages on the thread that built the activity.
     * Every listener callback and the background loader reach the views only through this handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case W_START:
                    wifiIp.setVisibility(View.VISIBLE);
                    break;
                case W_STOP:
                    showNoWifiState();
                    break;
                case W_ERROR:
                    // Stops the server, resets the IP text and forgets the address.
                    doStopClick();
                    break;
                case W_UPLOADED_FILE:
                    initData();
                    break;
                case W_DELETE:
                    delete(msg);
                    break;
                case SET_ADAPTER_DATA:
                    // The background loader's list replaces the static one, and a new adapter is
                    // built around it, so deletes act on the list on screen.
                    fileList = (List<LocalAudioBean>) msg.obj;
                    fileListAdapter = new FileListAdapter(getApplicationContext(), fileList);
                    wifiListview.setAdapter(fileListAdapter);
                    break;
            }
        }
    };

    /**
     * A delete of the directory itself reloads everything. Any other delete removes each entry
     * whose name equals the file's name, walking backwards so that a removal never shifts an entry
     * not yet checked.
     */
    private void delete(Message msg) {

        File file = (File) msg.obj;
        if (file.getPath().equals(StoragePaths.ACCOM_DIR_NO_SEP)) {
            // 删除文件重新加载数据
            initData();
        } else {

            // Both are null until the first load has delivered a list, and a delete in that window
            // is ignored.
            if (fileList != null && fileListAdapter != null)
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    if (fileList.get(i).getName().equals(file.getName())) {
                        fileList.remove(i);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_accom_wifi);


        mCommonUtil = CommonUtil.getSingleton();

        initView();

        // Must follow initView, because the restore writes into wifiIp.
        initViews(savedInstanceState);

        initData();

        // 启动wifi数据传输服务
        KsongApplication.getInstance().startWsService();
        // Registers for server callbacks; onDestroy unregisters and stops the service started just
        // above.
        WSReceiver.register(this, this);
    }

    // 赋值View控件
    @Override
    public void initView() {

        TextView tv_title = ApiUtil.findActivityView(mActivity, R.id.tv_title);
        tv_title.setText(R.string.str_add_music_wifi);
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(this);

        wifiHint = (TextView) findViewById(R.id.wifi_hint_tip);
        wifiIp = (TextView) findViewById(R.id.wifi_ip_address);
        wifiListview = (ListView) findViewById(R.id.wifi_listview);
    }

    private void initViews(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            return;
        }

        ipAddr = savedInstanceState.getString("ipAddr");

        needResumeServer = savedInstanceState.getBoolean("needResumeServer", false);

        boolean isRunning = savedInstanceState.getBoolean("isRunning", false);
        // 当webServ服务器处于运行状态时
        if (isRunning) {
            // 界面回显
            String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
            wifiIp.setText(url);
            // 重新绑定webServ服务
            doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
        }
    }

    @Override
    public void initData() {

        // Needs both a network and mounted external storage; without them only the no-signal text
        // is shown and no files are listed.
        if (!isWebServAvailable()) {
            showNoWifiState();
            return;
        }

        doStartClick();

        audiofile = new File(StoragePaths.ACCOM_DIR);
        // Reset to an empty list so clicks and deletes see nothing until the background load
        // delivers the new list.
        fileList = new ArrayList<>();

        // The directory is created before loadAudioFileData lists it.
        FileUtils.createAccomDir(getApplicationContext());
        loadAudioFileData();

        // Set again on every initData call, replacing the previous listener.
        wifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fileList == null) {
                    return;
                }
                // Takes the item from the adapter behind the clicked row rather than indexing
                // fileList.
                selectFilePath = ((LocalAudioBean) parent.getItemAtPosition(position)).getFilePath();
                onBackCode();
            }
        });
    }

    @Override
    public void onBackCode() {
        if (!TextUtils.isEmpty(selectFilePath)) {
            Intent intent = new Intent();
            intent.putExtra("filePath", selectFilePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void showNoWifiState() {
        wifiIp.setText(R.string.wifi_no_signal);
        wifiHint.setText(getString(R.string.wifi_please_connect_phone_computer_in_network));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pll_back:
                onBackCode();
                break;
        }
    }

    /**
     * 是否满足启动wifi数据传输服务的条件
     */
    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && mCommonUtil.isExternalStorageMounted();
    }

    private void doStartClick() {
        // Without a local IP address the server is not bound, and the no-signal text is shown
        // instead of a URL.
        ipAddr = CommonUtil.getSingleton().getLocalIpAddress();
        if (ipAddr == null) {
            showNoWifiState();
            return;
        }
        String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
        wifiIp.setText(url);

        doBindService(StoragePaths.BASE_DIR, webAppointDirectory);

    }

    private void doStopClick() {
        showNoWifiState();
        doUnbindService();
        ipAddr = null;
    }

    // 加载目录下所有文件
    public void loadAudioFileData() {
        // Reads and sorts the directory on a TaskExecutor thread, then posts the finished beans to
        // mHandler so the adapter is swapped on the handler's thread.
        TaskExecutor.getInstance().execute(() -> {

            List<File> audioFiles = FileUtils.toList(audiofile.listFiles());
            List<File> list = FileUtils.sortFiles((ArrayList) audioFiles, 2);

            List<LocalAudioBean> beans = new ArrayList<>();

            // The list returned by sortFiles is added in reverse order.
            for (int i = list.size() - 1; i >= 0; i--) {
                File file = list.get(i);
                LocalAudioBean localAudio = new LocalAudioBean();
                localAudio.setName(file.getName());
                localAudio.setFilePath(file.getPath());
                // Whole mebibytes, truncated by integer division: 5,767,168 bytes gives 5632 KiB,
                // then 5, stored as "5.0"; a 900 KiB file gives "0.0".
                long acBytes = file.length() / 1024 / 1024;
                String size = String.valueOf((double) acBytes);
                localAudio.setSize(String.valueOf(size));
                // The shown display name is the file's last-modified time formatted by TimeUtils,
                // not its name.
                String displayname = TimeUtils.formatDate(file.lastModified());
                localAudio.setDisplayName(displayname);
                beans.add(localAudio);
            }

            mHandler.obtainMessage(SET_ADAPTER_DATA, beans).sendToTarget();

        });
    }

    @Override
    public void onStarted() {
        // Each callback forwards a message to mHandler instead of touching views directly.
        mHandler.sendEmptyMessage(W_START);
    }

    @Override
    public void update(long speed, long total, int progress) {
        long percent = speed * 100 / total;
    }

    @Override
    public void uploadedFile(File file) {
        mHandler.sendEmptyMessage(W_UPLOADED_FILE);
    }

    @Override
    public void delete(File file, String ret) {
        // Only a result of "0" leads to a removal; any other result is ignored.
        if (ret.equals("0")) { // 成功后返回文件路径
            Message message = mHandler.obtainMessage(W_DELETE);
            message.obj = file;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onStopped() {
        mHandler.sendEmptyMessage(W_STOP);
    }

    @Override
    public void onError(int errorCode) {
        Message message = mHandler.obtainMessage(W_ERROR);
        message.arg1 = errorCode;
        mHandler.sendMessage(message);
    }

    @Override
    public void onServAvailable() {
        if (needResumeServer) {
            // 启动wifi数据传输服务
            doStartClick();
            needResumeServer = false;
        }
    }

    @Override
    public void onServUnavailable() {
        // 在网络不可用（正在连接或已断开）时停止wifi数据传输服务
        if (webService != null && webService.isRunning()) {
            doStopClick();
            needResumeServer = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WSReceiver.unregister(this);
        KsongApplication.getInstance().stopWsService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止加载
        cancelLoadTask();
    }

    public void cancelLoadTask() {
        if (fileListAdapter != null) {
            fileListAdapter.cancelLoadTask();
        }
    }

}
