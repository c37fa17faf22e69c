package com.torbelio.voice.wifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.bean.MediaPlayBean;
import com.torbelio.library.media.prefs.MediaSetPrefs;
import com.torbelio.library.media.PlaybackController;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.library.ui.views.WordTextView;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.ui.WebServActivity;
import com.torbelio.wifi.ws.util.CommonUtil;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.xiaomi.maiba.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WIFIActivity extends WebServActivity implements View.OnClickListener, OnWsListener {

    /**
     * Message codes that the callbacks post to mHandler; W_UPDATE is accepted but does nothing.
     */
    private static final int W_START = 0x101;
    private static final int W_STOP = 0x102;
    private static final int W_ERROR = 0x103;
    private static final int W_UPDATE = 0x104;
    private static final int W_UPLOADED_FILE = 0x105;
    private static final int W_DELETE = 0x106;

    /**
     * Set when the server is stopped because the service became unavailable, so that
     * onServAvailable restarts it once and then clears the flag; also restored from saved state.
     */
    private boolean needResumeServer = false;
    private LinearLayout wifiHintNoWifi;

    private WordTextView wifiHint;
    private WordTextView wifiPleaseConnect;

    private TextView wifiIp;
    private TextView titleEcenterTv;

    private ImageView topDeleteBt;

    private ListView wifiListview;

    private RelativeLayout back;
    private String ipAddr;

    private File audiofile;
    private File videoFile;
    private ImageView playTool;
    /**
     * Replaced with a new list on every load; delete(Message) removes entries from whichever list
     * is current.
     */
    public static List<LocalAudioBean> fileList;
    private FileListAdapter fileListAdapter;

    private CommonUtil mCommonUtil;
    private AnimationDrawable playAnimation;

    /**
     * Passed to setResult when leaving; the delete(File, String) parameter of the same name hides
     * it inside that method.
     */
    private final int resultCode = 1;
    private boolean isUpdate = false;

    /**
     * Directories handed to doBindService with BASE_DIR; delete(Message) also compares paths
     * against them to tell a folder deletion from a file deletion.
     */
    private String[] webAppointDirectory = new String[]{StoragePaths.AUDIO_DIR_NO_SEP, StoragePaths.VIDEO_DIR_NO_SEP};

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case W_START:
                    wifiHintNoWifi.setVisibility(View.GONE);
                    wifiIp.setVisibility(View.VISIBLE);
                    break;

                case W_STOP:
                    showNoWifiState();
                    break;

                case W_UPDATE:
                    break;
                case W_UPLOADED_FILE:
                    // Any upload marks the list as changed so the caller is told on exit.
                    isUpdate = true;
                    initData();
                    break;
                case W_DELETE:
                    isUpdate = true;
                    delete(msg);
                    break;
                case W_ERROR:
                    doStopClick();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A deleted top-level audio or video folder forces a full reload, while a supported file only
     * removes list rows by name; files that are not supported change nothing.
     */
    private void delete(Message msg) {

        final File deleteFile = (File) msg.obj;

        if (!deleteFile.getPath().equals(StoragePaths.AUDIO_DIR_NO_SEP) && !deleteFile.getPath().equals(StoragePaths.VIDEO_DIR_NO_SEP)) {
            if (FileUtils.isSupportedFile(deleteFile.getName())) {

                // The adapter exists only after the first background load has finished, so an
                // early delete leaves the list alone.
                if (fileList != null && fileListAdapter != null) {
                    // Walks backwards so a removal does not shift indexes still to be visited;
                    // every row with the same name goes, e.g. [a.mp3, b.mp4, a.mp3] deleting a.mp3
                    // removes index 2, then index 0.
                    for (int i = fileList.size() - 1; i >= 0; i--) {

                        if (fileList.get(i).getName().equals(deleteFile.getName())) {
                            fileList.remove(i);
                            fileListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            //删除文件夹
            initData();
        }
    }

    public WIFIActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_wifi);
        // mCommonUtil must exist before initViews and initData use it; initData then needs the
        // views found by initViews.
        initObjs(savedInstanceState);
        initViews(savedInstanceState);
        initData();
        initListener();
        // The service start and listener registration are undone in onDestroy.
        KsongApplication.getInstance().startWsService();
        WSReceiver.register(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelLoadTask();
    }

    public void cancelLoadTask() {
        if (fileListAdapter != null) {
            fileListAdapter.cancelLoadTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the play button each time the screen returns, since playback may have changed
        // elsewhere.
        updatePlayAnimation();
    }

    private void updatePlayAnimation() {

        if (playAnimation != null && playTool != null) {

            String contentId = MediaSetPrefs.getContentId(this);

            // An empty stored content id means nothing to reopen, so the play button is hidden.
            if (contentId.equals("")) {
                playTool.setVisibility(View.INVISIBLE);
            } else {
                playTool.setVisibility(View.VISIBLE);
            }

            // Installed on every resume so the animation stops when the track ends; cleared again
            // in onDestroy.
            PlaybackController.getInstance().setCompletionListener(new PlayCompletionListener());

            if (PlaybackController.getInstance().isPlaying()) {
                playAnimation.start();
            } else {
                playAnimation.stop();
            }

        }

    }

    private class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playAnimation.stop();
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // Without both network and mounted storage, only the no-Wi-Fi hint is shown and no list is
        // loaded.
        if (!isWebServAvailable()) {
            showNoWifiState();
            return;
        }

        // Binds the service again on every call, including reloads after an upload.
        doStartClick();

        audiofile = new File(StoragePaths.AUDIO_DIR);
        videoFile = new File(StoragePaths.VIDEO_DIR);

        // Gives delete(Message) an empty list to work on until the background load replaces it.
        fileList = new ArrayList<>();
        FileUtils.init(getApplicationContext());

        // File listing and sorting run off the main thread; only the adapter swap goes back to it.
        new Thread() {
            public void run() {
                // Each load fills its own list; the main thread makes it the one shown.
                List<LocalAudioBean> list = loadAudioFileData();
                runOnUiThread(() -> {
                    fileList = list;
                    // A fresh adapter is built for each load instead of reusing the old one.
                    fileListAdapter = new FileListAdapter(getApplicationContext(), fileList);
                    wifiListview.setAdapter(fileListAdapter);
                    fileListAdapter.notifyDataSetInvalidated();
                });
            }
        }.start();
    }

    private void initObjs(Bundle savedInstanceState) {
        mCommonUtil = CommonUtil.getSingleton();
    }

    private void initViews(Bundle savedInstanceState) {
        back = (RelativeLayout) findViewById(R.id.top_rl_btn);
        playTool = (ImageView) findViewById(R.id.top_play_bt);
        topDeleteBt = (ImageView) findViewById(R.id.top_delete_bt);
        titleEcenterTv = findViewById(R.id.title_ecenter_tv);
        titleEcenterTv.setText(R.string.wifi_file_transmission);
        topDeleteBt.setVisibility(View.INVISIBLE);

        back.setOnClickListener(this);

        wifiHintNoWifi = (LinearLayout) findViewById(R.id.wifi_hint_no_wifi);
        wifiHint = (WordTextView) findViewById(R.id.wifi_hint);
        wifiPleaseConnect = (WordTextView) findViewById(R.id.wifi_please_connect);
        wifiIp = (TextView) findViewById(R.id.wifi_ip);
        wifiListview = (ListView) findViewById(R.id.wifi_listview);

        // Restores the address and resume flag, and rebinds the service if it was running when the
        // state was saved.
        if (savedInstanceState != null) {

            ipAddr = savedInstanceState.getString("ipAddr");
            needResumeServer = savedInstanceState.getBoolean("needResumeServer", false);

            if (savedInstanceState.getBoolean("isRunning", false)) {

                setUrlText(ipAddr);

                doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
            }
        }
        playTool.setImageResource(R.drawable.play_animlist);
        // Must be set before onResume so updatePlayAnimation has something to drive.
        playAnimation = (AnimationDrawable) playTool.getDrawable();

        initViewData();
    }

    //设置wifi传输Textview的属性
    private void initViewData() {
        wifiHint.setMyText(getString(R.string.wifi_input_address));
        wifiHint.setTextSize(15);

        wifiHint.setTextColor(getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiHint.invalidate();
    }

    private void initListener() {

        back.setOnClickListener(this);

        topDeleteBt.setOnClickListener(this);

        playTool.setOnClickListener(this);
    }

    private void showNoWifiState() {
        wifiIp.setVisibility(View.GONE);
        wifiHintNoWifi.setVisibility(View.VISIBLE);

        wifiPleaseConnect.setMyText(getResources().getString(R.string.wifi_please_connect_phone_computer_in_network));
        wifiPleaseConnect.setTextSize(15);

        wifiPleaseConnect.setTextColor(getResources().getColor(R.color.wifi_file_transfer_text_color));
        wifiPleaseConnect.invalidate();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.top_rl_btn:
                onBackListener();
                break;

            case R.id.top_play_bt:
                intentPlayActivity();
                break;
            default:
                break;
        }
    }

    private void intentPlayActivity() {

        String contentId = MediaSetPrefs.getContentId(this);
        // Opens the player only when a content id was stored, passing it as the title with the
        // stored attach value.
        if (contentId != null && !contentId.equals("")) {

            String attach = MediaSetPrefs.getAttach(this);

            Intent intent = new Intent();

            MediaPlayBean videoDetails = new MediaPlayBean();

            videoDetails.setTitle(contentId);
            videoDetails.setAttach(attach);

            intent.putExtra("videoDetails", videoDetails);
            intent.setClass(this, ActVideoPlayer.class);

            startActivity(intent);
        }
    }

    private void setUrlText(String ip) {

        String url = "http://" + ip + ":" + Constants.Config.PORT + "/";
        wifiHintNoWifi.setVisibility(View.GONE);
        wifiIp.setVisibility(View.VISIBLE);
        wifiIp.setText(url);
    }

    private boolean isWebServAvailable() {
        return mCommonUtil.isNetworkAvailable() && mCommonUtil.isExternalStorageMounted();
    }

    private void doStartClick() {
        // A null address means there is no usable local network, so the server is not bound.
        ipAddr = mCommonUtil.getLocalIpAddress();
        // no local ip: show the no-wifi hint
        if (ipAddr == null) {
            showNoWifiState();
            return;
        }

        String url = "http://" + ipAddr + ":" + Constants.Config.PORT + "/";
        wifiHintNoWifi.setVisibility(View.GONE);
        wifiIp.setVisibility(View.VISIBLE);
        wifiIp.setText(url);
        doBindService(StoragePaths.BASE_DIR, webAppointDirectory);
    }

    /**
     * Shows the hint and unbinds, then forgets the address so a later start reads it again.
     */
    private void doStopClick() {
        showNoWifiState();
        doUnbindService();
        ipAddr = null;
    }

    /**
     * 加载全部音频和视频文件
     */
    public List<LocalAudioBean> loadAudioFileData() {

        //音频
        File[] files = audiofile.listFiles();
        // 视频
        List<File> allFiles = FileUtils.toList(videoFile.listFiles());
        // Video files come first, then audio, before sorting.
        allFiles.addAll(FileUtils.toList(files));

        // Rows are then added from the last sorted file to the first, so the list shows the sorted
        // order reversed.
        List<File> fileSortList = FileUtils.sortFiles((ArrayList<File>) allFiles, 2);

        List<LocalAudioBean> beans = new ArrayList<>();

        for (int i = fileSortList.size() - 1; i >= 0; i--) {

            File fileTemp = fileSortList.get(i);
            LocalAudioBean videoBean = new LocalAudioBean();
            videoBean.setName(fileTemp.getName());
            videoBean.setFilePath(fileTemp.getPath());
            // Integer division runs before the cast, so fractions are dropped: 3,500,000 bytes
            // gives 3417, then 3, stored as "3.0".
            videoBean.setSize(String.valueOf((double) (fileTemp.length() / 1024 / 1024)));
            // The display name field holds the formatted last-modified time, not a name.
            videoBean.setDisplayName(TimeUtils.formatDate(fileTemp.lastModified()));//上次文件修改时间

            beans.add(videoBean);
        }

        return beans;
    }

    @Override
    public void onStarted() {
        mHandler.sendEmptyMessage(W_START);
    }

    @Override
    public void update(long count, long max, int type) {

        long progress = count * 100 / max;
    }

    @Override
    public void uploadedFile(File file) {
        // Only supported media uploads trigger a reload; other files leave the list as it is.
        if (FileUtils.isSupportedFile(file.getName())) {
            mHandler.sendEmptyMessage(W_UPLOADED_FILE);
        }
    }

    @Override
    public void delete(File file, String resultCode) {
        // 删除成功
        if (resultCode.equals("0")) {
            // The deleted file rides in msg.obj so the handler can tell a folder from a file.
            Message msg = mHandler.obtainMessage(W_DELETE);
            msg.obj = file;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStopped() {
        mHandler.sendEmptyMessage(W_STOP);
    }

    @Override
    public void onError(int errorCode) {
        Message msg = mHandler.obtainMessage(W_ERROR);
        // The code is attached, but the W_ERROR case stops the server whatever its value.
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onServAvailable() {
        // Restarts only a server that onServUnavailable stopped, then clears the flag so it
        // happens once.
        if (needResumeServer) {
            doStartClick();
            needResumeServer = false;
        }
    }

    @Override
    public void onServUnavailable() {
        // Acts only on a running server, so needResumeServer is set only when there is something
        // to restore.
        if (webService != null && webService.isRunning()) {
            doStopClick();
            needResumeServer = true;
        }
    }

    @Override
    public void onBackPressed() {
        onBackListener();
        super.onBackPressed();
    }

    @Override
    public void onBackCode() {
        onBackListener();
    }

    private void onBackListener() {
        //设置返回码，告知调用方文件列表是否有更新
        Intent intent = new Intent();
        // Tells the caller whether any upload or delete happened while this screen was open.
        intent.putExtra("isUpdate", isUpdate);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and removes the completion listener before unregistering and
        // stopping the service.
        stopAnimation();
        PlaybackController.getInstance().setCompletionListener(null);
        WSReceiver.unregister(this);
        KsongApplication.getInstance().stopWsService();
    }

    private void stopAnimation() {

        if (playAnimation != null) {
            if (playAnimation.isRunning()) {
                playAnimation.stop();
            }
            // Cleared so updatePlayAnimation skips its work from then on.
            playAnimation = null;
        }
    }

}
