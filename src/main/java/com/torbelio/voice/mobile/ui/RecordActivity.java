/*
 * Runs a recording screen that switches between audio and video capture by horizontal swipes, with
 * later swipe pages choosing camera filters. Touches on the root layout, and swipes forwarded by
 * the camera preview, move `page`. switchPage then rebuilds the recorder through
 * createRecordController whenever the mode crosses between audio (page 0) and video (page 1),
 * carrying over any chosen backing track. The base class's start and stop callbacks dim or restore
 * the top controls, pause the preview during audio recording and run the record-button animations.
 * A shared handler schedules tips and delayed show or hide of views, and first-run tips are gated
 * by boolean preferences.
 */
package com.torbelio.voice.mobile.ui;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.support.AnimatorUtil;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.torbelio.voice.mobile.support.DeviceStateHelper;
import com.torbelio.voice.mobile.support.PrefsUtil;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.torbelio.voice.mobile.widget.voicemodify.DialogHelper;
import com.torbelio.voice.mobile.widget.voicemodify.DismissListener;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.solvifen.alaya.video.lib.camera.CameraController;
import com.solvifen.alaya.video.media.VideoSettings;
import com.solvifen.alaya.video.lib.view.CameraGLSurfaceView;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.recorder.RecordController;
import com.solvifen.recorder.VideoRecordManager;
import com.xiaomi.maiba.R;

/**
 * 开始录制页面
 */
public class RecordActivity extends BaseRecordActivity implements View.OnClickListener, View.OnTouchListener, DismissListener {
    //动画时长
    private static final int SLIDE_DELAY = 500;
    //动物运动因子
    public static final float SLIDE_FACTOR = 13.2f;
    //消息类型
    private static final int MSG_HIDE_FILTER = 0x1B58;
    /**
     * Show and hide messages carry their target View in msg.obj and are built by createMessage.
     */
    private static final int MSG_SHOW_VIEW = 0x1B59;
    private static final int MSG_HIDE_VIEW = 0x1B5A;
    /**
     * The shake message runs the shake animation, and the record-tip message shows a tip and
     * queues its own hide.
     */
    private static final int MSG_SHAKE_TIP = 0x1B5B;
    private static final int MSG_RECORD_TIP = 0x1B5C;
    /**
     * Tip views are faded in and later hidden through delayed handler messages.
     */
    private View tvTipShake;
    private View tvTipRecord;
    private View tvTipDevocal;
    private View tvTipWork;

    //根布局用于监听touch
    private View llRoot;
    //音频滑动布局，视频、美化滑动布局
    private View flAudio;
    //头部左侧按钮，点击进入作品列表
    private FrameLayout flRecordTopFiles;
    //切换摄像头
    private FrameLayout flRecordTopSwap;
    //点击进入设置页面
    private FrameLayout flRecordTopMusic;
    //显示设备名称，未连接时点击进入蓝牙设置
    private TextView tvRecordTopLeft;
    /**
     * Visible only while recording, taking the place of tvRecordTopLeft between onRecordingStarted
     * and onRecordingStopped.
     */
    private TextView tvRecordTopMiddle;
    //录音计时布局，显示录音：红色单点、时间
    private LinearLayout llRecordTime;
    //音频红色单点
    private View viewPoint;
    //音乐信息布局
    private LinearLayout llMusicInfo;
    //音乐文本信息
    private TextView tvMusicInfo;
    //取消选择音乐
    private ImageView ivDeleteMusic;
    //滤镜布局，显示视频：无滤镜
    private LinearLayout llFilter;
    /**
     * llFilterAnimal is the pulse target, and the two text views are filled by updateFilter.
     */
    private LinearLayout llFilterAnimal;
    private TextView tvFilterIndex;
    private TextView tvFilterName;
    //声波
    private AudioWave awAudioWave;
    //摄像头渲染布局
    private CameraRecordGLSurfaceView glView;
    //录制布局
    private View flRecord;
    //录制的大圈圈
    private ImageView ivRecordAnimalBg;
    //录制的动画图标
    private ImageView ivRecordAnimal;
    //底部布局
    private View flBottom;
    //模式选择弹窗按钮
    private LinearLayout llControlFirst;
    //自定义弹窗按钮
    private LinearLayout llControlSecond;
    //滤镜动画
    private AnimatorSet pulseAnimator;
    //屏幕宽度
    private int screenWidth = DisplayUtil.getScreenSizeFromContext().x;
    //touch时初始化的X坐标，用于计算滑动距离
    private int touchStartX = -1;
    //滑动的距离
    private int offset;
    //当前页面
    private int page = 0;
    //当前是否为视频录制
    private boolean isVideoMode;
    //总页面数
    private int pageCount = 7;
    /**
     * Static, so the flag outlives this instance: it is set when onPause cuts short a video
     * recording and consumed on the next resume in video mode.
     */
    private static boolean dialogPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's full-screen flag picks the layout, and both layouts must contain every id
        // looked up in initView.
        setContentView(KsongApplication.isFullScreen ? R.layout.act_record_all : R.layout.act_record);
        // initView must follow setContentView, because its view lookups need the inflated layout.
        initView();
        initData();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_HIDE_FILTER:
                llFilter.setVisibility(View.GONE);
                break;
            case MSG_SHOW_VIEW:
                // The instanceof guard means a message whose obj is not a View changes nothing.
                if (msg.obj instanceof View) {
                    ((View) msg.obj).setVisibility(View.VISIBLE);
                }
                break;
            case MSG_HIDE_VIEW:
                if (msg.obj instanceof View) {
                    ((View) msg.obj).setVisibility(View.GONE);
                }
                break;
            case MSG_SHAKE_TIP:
                // When the shake ends, the shake tip fades out; only on the first run (preference
                // unset) is the record tip queued 2000 ms later.
                AnimatorUtil.playShake(flAudio, ivRecordAnimal, new AnimatorUtil.AnimatorEndListener() {
                    @Override
                    public void onComplete() {
                        AnimatorUtil.fadeView(tvTipShake, false);
                        if (!PrefsUtil.getBoolean("first_record")) {
                            PrefsUtil.setBoolean("first_record", true);
                            handler.sendEmptyMessageDelayed(MSG_RECORD_TIP, 2000);
                        }
                    }
                });
                break;
            case MSG_RECORD_TIP:
                // The record tip stays up for 2500 ms before a hide message removes it.
                AnimatorUtil.fadeView(tvTipRecord, true);
                handler.sendMessageDelayed(createMessage(tvTipRecord, false), 2500);
                break;
        }
    }

    @Override
    public void onRecordThresholdReached() {
        /*捕获声波*/
        if (!isVideoMode && awAudioWave != null) {
            // Only in audio mode is the waveform view captured to a thumbnail path derived from
            // filePath; video mode skips the capture.
            String path = RecordFiles.getThumbPath(filePath);
            BitmapUtils.captureViewToFile(awAudioWave, path, SLIDE_DELAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interruption dialog shows only if the screen is still in video mode, and clearing
        // the flag keeps it to one showing.
        if (isVideoMode && dialogPending) {
            DialogHelper.showInterruptionDialog(mActivity);
            dialogPending = false;
        }
        // Each resume restarts the preview, makes it visible and reapplies the saved filter.
        if (glView != null) {
            glView.onResume();
            glView.setVisibility(View.VISIBLE);
            DeviceStateHelper.applyFilterToView(glView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A video recording still running when the screen pauses is stopped here, and the flag
        // makes the next resume explain it.
        if (isVideoMode && isRecording()) {
            dialogPending = true;
            toggleRecord(true);
        }
        if (glView != null) {
            // The surface callback is cleared before the preview pauses.
            glView.setSurfaceCallback((CameraGLSurfaceView.SurfaceCallback) null);
            glView.onPause();
        }
        // Page p above 0 maps to filter index p-1, so page 3 saves 2; the audio page saves
        // nothing.
        if (page > 0) {
            DeviceStateHelper.saveCameraFilter(page - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera controller singleton is released after the base teardown.
        CameraController.getInstance().release();
    }

    @Override
    public void initView() {
        tvTipShake = ApiUtil.findActivityView(mActivity, R.id.tv_tip_shake);
        tvTipRecord = ApiUtil.findActivityView(mActivity, R.id.tv_tip_record);
        tvTipDevocal = ApiUtil.findActivityView(mActivity, R.id.tv_tip_devoceal);
        tvTipWork = ApiUtil.findActivityView(mActivity, R.id.tv_tip_work);
        llRoot = ApiUtil.findActivityView(mActivity, R.id.ll_root);
        flAudio = ApiUtil.findActivityView(mActivity, R.id.fl_audio);
        flRecordTopFiles = ApiUtil.findActivityView(mActivity, R.id.fl_record_top_files);
        tvRecordTopLeft = ApiUtil.findActivityView(mActivity, R.id.tv_record_top_left);
        tvRecordTopMiddle = ApiUtil.findActivityView(mActivity, R.id.tv_record_top_middle);
        flRecordTopSwap = ApiUtil.findActivityView(mActivity, R.id.fl_record_top_swap);
        flRecordTopMusic = ApiUtil.findActivityView(mActivity, R.id.fl_record_top_music);
        viewPoint = ApiUtil.findActivityView(mActivity, R.id.view_point);
        // The red dot stays invisible (alpha 0) until recording starts.
        viewPoint.setAlpha(0);
        llRecordTime = ApiUtil.findActivityView(mActivity, R.id.ll_record_time);
        timeView = ApiUtil.findActivityView(mActivity, R.id.tv_record_titme);
        llMusicInfo = ApiUtil.findActivityView(mActivity, R.id.ll_music_info);
        tvMusicInfo = ApiUtil.findActivityView(mActivity, R.id.tv_music_info);
        ivDeleteMusic = ApiUtil.findActivityView(mActivity, R.id.iv_delete_music);
        flRecord = ApiUtil.findActivityView(mActivity, R.id.fl_record);
        ivRecordAnimalBg = ApiUtil.findActivityView(mActivity, R.id.iv_record_animal_bg);
        ivRecordAnimal = ApiUtil.findActivityView(mActivity, R.id.iv_record_animal);
        // Resting offset of the animal icon on the audio page: screenWidth*13.2/100, for example
        // 1080 px gives 142.56 px; video pages place it at 0.
        ivRecordAnimal.setTranslationX(screenWidth * SLIDE_FACTOR / 100);
        llFilter = ApiUtil.findActivityView(mActivity, R.id.ll_fillter);
        llFilterAnimal = ApiUtil.findActivityView(mActivity, R.id.ll_fillter_animal);
        tvFilterIndex = ApiUtil.findActivityView(mActivity, R.id.tv_filter_index);
        tvFilterName = ApiUtil.findActivityView(mActivity, R.id.tv_filter_name);
        flBottom = ApiUtil.findActivityView(mActivity, R.id.fl_bottom);
        llControlFirst = ApiUtil.findActivityView(mActivity, R.id.ll_control_first);
        llControlSecond = ApiUtil.findActivityView(mActivity, R.id.ll_control_second);
        glView = ApiUtil.findActivityView(mActivity, R.id.gl_surface_view);
        awAudioWave = ApiUtil.findActivityView(mActivity, R.id.aw_audio_wave);

        llRoot.setOnTouchListener(this);
        // The preview keeps the touches that land on it and hands a swipe back here once its own
        // release handling is done.
        glView.setActionMove((downX, upX) -> glView.post(() -> {
            // The preview's down position becomes the swipe start, and a synthetic ACTION_UP at
            // upX sends the swipe through the same page logic in onTouch.
            touchStartX = (int) downX;
            onTouch(glView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 0, 0));
        }));
        flRecordTopFiles.setOnClickListener(this);
        tvRecordTopLeft.setOnClickListener(this);
        flRecordTopSwap.setOnClickListener(this);
        flRecordTopMusic.setOnClickListener(this);
        ivDeleteMusic.setOnClickListener(this);
        flRecord.setOnClickListener(this);
        llControlFirst.setOnClickListener(this);
        llControlSecond.setOnClickListener(this);

        // page is still 0 here, so the first recipe (index 0) is applied while the filter label
        // stays hidden and no pulse runs.
        updateFilter(1);
        AnimatorUtil.fadeView(tvTipShake, true);
        // The shake tip fades in now, and the shake animation follows 350 ms later.
        handler.sendEmptyMessageDelayed(MSG_SHAKE_TIP, 350);
        page = 0;
        isVideoMode = false;
        // With audio mode set, the swap button is hidden and the music-info row is selected after
        // a delay of 0.
        updateControls(0);
    }

    @Override
    public void onDeviceModify(String deviceName) {
        //获取设备类型
        if (!TextUtils.isEmpty(deviceName)) {
            // Device type 1 shows the second control button and any other type hides it; a missing
            // device name shows it.
            int type = DialogHelper.getDeviceType(deviceName);
            if (type != 1) {
                llControlSecond.setVisibility(View.GONE);
            } else {
                llControlSecond.setVisibility(View.VISIBLE);
            }
        } else {
            llControlSecond.setVisibility(View.VISIBLE);
        }
        super.onDeviceModify(deviceName);
    }

    /**
     * 更新滤镜和滤镜选择器样式
     */
    private void updateFilter(int position) {
        // Position 0 is the audio page and gets no filter; position p reads array index p-1, so
        // position 2 uses recipe 1.
        if (0 == position) return;
        glView.setFilterWithConfig(VideoSettings.filterRecipes[position - 1]);
        // The first entry puts its style name in the index slot and leaves the name blank; the
        // others show their code as the index and their style as the name.
        if (position == 1) {
            tvFilterIndex.setText(VideoSettings.filterStyleStringIds[position - 1]);
            tvFilterName.setText("");
        } else {
            tvFilterName.setText(VideoSettings.filterStyleStringIds[position - 1]);
            tvFilterIndex.setText(VideoSettings.filterCodes[position - 1]);
        }
        // The label shows only off the audio page; removing the pending hide first means each
        // swipe restarts the 1200 ms timer.
        ApiUtil.setVisible(llFilter, page != 0);

        handler.removeMessages(MSG_HIDE_FILTER);
        handler.sendEmptyMessageDelayed(MSG_HIDE_FILTER, 1200);

        // 呼吸灯
        if (page == 0) {
            return;
        }
        // The pulse animator is created once and restarted on each filter change away from page 0.
        if (pulseAnimator == null) {
            pulseAnimator = AnimatorUtil.playPulse(llFilterAnimal);
        }
        pulseAnimator.start();

    }

    /**
     * 更新按钮样式
     */
    private void updateControls(int delay) {
        // The swap-camera button fades in only in video mode, and audio mode forces page back to
        // 0.
        AnimatorUtil.fadeView(flRecordTopSwap, isVideoMode);
        ApiUtil.setVisible(llFilter, page != 0);
        if (!isVideoMode) {
            page = 0;
        }
        // The music row's selected state tracks audio mode after half the delay, for example 250
        // ms for a 500 ms slide.
        handler.postDelayed(() -> llMusicInfo.setSelected(!isVideoMode), delay / 2);
    }

    @Override
    protected RecordController createRecordController() {
        RecordController recordManager;
        if (isVideoMode) {
            recordManager = createVideoRecorder();
        } else {
            recordManager = createAudioRecorder();
        }
        // A chosen music path is handed to the new recorder as its backing track. An empty path
        // leaves it unset.
        if (recordManager != null && !TextUtils.isEmpty(backingTrackPath)) {
            recordManager.setBackingTrack(backingTrackPath);
        }
        return recordManager;
    }

    private RecordController createAudioRecorder() {
        AudioRecordManager audioRecordManager = new AudioRecordManager();
        // The audio recorder is bound to the waveform view that draws its levels.
        audioRecordManager.initWithView(mActivity, this, awAudioWave);
        return audioRecordManager;
    }

    private RecordController createVideoRecorder() {
        VideoRecordManager videoRecordManager = new VideoRecordManager();
        // The device rotation is applied to the preview before the camera recorder is bound to it.
        glView.setRotation(rotation);
        videoRecordManager.initWithCamera(mActivity, this, glView);
        if (null != glView) glView.setRecoderModel(false);
        return videoRecordManager;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_record_top_files:
                // The works list opens for a result under REQUEST_BASIC.
                startActivityForResult(new Intent(mActivity, ActWorks.class), REQUEST_BASIC);
                break;
            case R.id.tv_record_top_left://未连接设备时跳转蓝牙设置
                // Acts only with no connected device; tapping a shown device name does nothing.
                if (!TextUtils.isEmpty(deviceName)) return;
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.fl_record_top_swap://切换摄像头
                if (null != glView) glView.switchCamera();
                // After switching, the preview label follows whether the front camera is now in
                // use.
                glView.setModel(getString(glView.isFrontCamera() ? R.string.record_video_selfie : R.string.record_video_observe));
                break;
            case R.id.fl_record_top_music://进入设置页
                startActivity(new Intent(mActivity, ActSetting.class));
                break;
            case R.id.iv_delete_music:
                // The music-info row is hidden as the track is removed.
                ApiUtil.setVisible(llMusicInfo, false);
                // Clearing the music also resets the backing track of the recorder already built.
                backingTrackPath = "";
                if (recordController != null) {
                    recordController.setBackingTrack(backingTrackPath);
                }
                break;
            case R.id.fl_record:
                toggleRecord(false);
                break;
            case R.id.ll_control_first:
                // The bottom bar is hidden while a dialog is open, and onDismiss brings it back
                // because this activity is passed as the dismiss listener.
                flBottom.setVisibility(View.INVISIBLE);
                DialogHelper.showRecordModeDialog(mActivity, isVideoMode, deviceName, this);
                break;
            case R.id.ll_control_second:
                flBottom.setVisibility(View.INVISIBLE);
                DialogHelper.showCustomDialog(mActivity, isVideoMode, this);
                break;
            default:
                break;

        }
    }

    @Override
    public void onDismiss() {
        // The bottom bar reappears 200 ms after a dialog closes.
        handler.sendMessageDelayed(createMessage(flBottom, true), 200);
    }

    @NonNull
    private Message createMessage(View view, boolean show) {
        // The message comes from the pool, and its type is chosen by the show flag so one helper
        // serves both directions.
        Message msg = Message.obtain();
        msg.what = show ? MSG_SHOW_VIEW : MSG_HIDE_VIEW;
        msg.obj = view;
        return msg;
    }

    @Override
    protected void onRecordingStarted() {
        // Audio recording does not need the camera, so its preview is paused and hidden;
        // onRecordingStopped restores it 500 ms after the stop.
        if (!isVideoMode) {//音频录制时暂停摄像头预览
            glView.onPause();
            ApiUtil.setVisible(glView, false);
        }
        // The works and settings buttons are dimmed to 25% and made unclickable for the length of
        // the recording.
        flRecordTopFiles.setAlpha(0.25f);
        flRecordTopFiles.setClickable(false);
        flRecordTopMusic.setAlpha(0.25f);
        flRecordTopMusic.setClickable(false);

        ApiUtil.setVisible(llRecordTime, true);
        ApiUtil.setVisible(llMusicInfo, false);
        viewPoint.setAlpha(1);
        viewPoint.setAnimation(alphaAnimation);
        alphaAnimation.start();
        if (alphaAnimation != null) {
            viewPoint.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
        ApiUtil.setVisible(ivRecordAnimal, false);
        // The ring shrinks and fades, and the record button turns selected only once that
        // animation ends.
        AnimatorUtil.playShrinkFade(ivRecordAnimalBg, flRecord, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onComplete() {
                flRecord.setSelected(true);
            }
        });
        ApiUtil.setVisible(tvRecordTopMiddle, true);
        ApiUtil.setVisible(tvRecordTopLeft, false);

        // The devocal tip shows on the first recording only and hides after 2500 ms.
        if (!PrefsUtil.getBoolean("first_devocal")) {
            PrefsUtil.setBoolean("first_devocal", true);
            AnimatorUtil.fadeView(tvTipDevocal, true);
            handler.sendMessageDelayed(createMessage(tvTipDevocal, false), 2500);
        }
    }

    @Override
    protected void onRecordingStopped() {
        if (!isVideoMode) {//录制完毕，开启摄像
            // The camera preview comes back 500 ms after an audio recording stops.
            handler.postDelayed(() -> {
                glView.onResume();
                ApiUtil.setVisible(glView, true);
            }, 500);
        }
        flRecordTopFiles.setAlpha(1f);
        flRecordTopFiles.setClickable(true);
        flRecordTopMusic.setAlpha(1f);
        flRecordTopMusic.setClickable(true);

        ApiUtil.setVisible(llRecordTime, false);
        // The music row returns only if a backing track path is still set.
        ApiUtil.setVisible(llMusicInfo, !TextUtils.isEmpty(backingTrackPath));
        flRecord.setSelected(false);
        flRecord.setAlpha(1);
        ivRecordAnimalBg.setScaleX(1f);
        ivRecordAnimalBg.setScaleY(1f);
        ApiUtil.setVisible(ivRecordAnimal, true);
        ApiUtil.setVisible(tvRecordTopMiddle, false);
        ApiUtil.setVisible(tvRecordTopLeft, true);
        // The blinking dot animation is cancelled and the dot made invisible again.
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        viewPoint.setAlpha(0);
        flRecord.setClickable(true);
    }

    @Override
    protected void onFirstWorkRecorded() {
        // The work tip fades in at 500 ms and is hidden at 3000 ms, so it stays up about 2500 ms.
        handler.postDelayed(() -> AnimatorUtil.fadeView(tvTipWork, true), 500);
        handler.sendMessageDelayed(createMessage(tvTipWork, false), 3000);
    }

    @Override
    protected void onDeviceChanged(String deviceName) {
        //更新设备名称和显示
        if (TextUtils.isEmpty(deviceName)) {
            tvRecordTopLeft.setText(R.string.str_record_no_connect);
        } else {
            tvRecordTopLeft.setText(deviceName);
        }
        // Audio mode with page above 0 means a filter page is left over; the views slide back to
        // the audio page, and the slide's returned duration becomes the control-update delay.
        if (!isVideoMode && page > 0) {
            updateControls(AnimatorUtil.slideViews(flAudio, ivRecordAnimal, isVideoMode, SLIDE_DELAY));
            page = 0;
        }
    }

    /**
     * 切换到指定页面：0为音频，1为视频，其余为滤镜
     */
    private void switchPage(int position, boolean forward) {
        // Returning to audio is refused while recording; only a backward swipe slides the views,
        // and the recorder is rebuilt as an audio recorder.
        if (position == 0) {
            if (isRecording()) {
                return;
            }
            isVideoMode = false;
            updateControls(!forward ? AnimatorUtil.slideViews(flAudio, ivRecordAnimal, isVideoMode, SLIDE_DELAY) : 0);
            recordController = createRecordController();
        } else if (position > 0) {
            // Only a forward swipe onto page 1 enters video mode and rebuilds the recorder; a
            // backward swipe from page 2 onto page 1 just changes the filter.
            if (forward && 1 == position) {
                if (isRecording()) {
                    return;
                }
                isVideoMode = true;
                updateControls(AnimatorUtil.slideViews(flAudio, ivRecordAnimal, isVideoMode, SLIDE_DELAY));
                recordController = createRecordController();
                glView.setModel(getString(glView.isFrontCamera() ? R.string.record_video_selfie : R.string.record_video_observe));
            }
            // Every positive page applies its filter, so page 1 uses the first recipe.
            updateFilter(position);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent touch) {
        switch (touch.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) touch.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Not recording allows pages 0 to 6. Recording on page 0 locks the page at 0.
                // Recording on a video page allows 1 to 6, so filters change but audio can't be
                // reached.
                int leftRange;
                int rightRange = pageCount - 1;
                //处于录制状态的范围
                if (isRecording()) {
                    if (page == 0) {
                        leftRange = 0;
                        rightRange = 0;
                    } else {
                        leftRange = 1;
                    }
                } else {
                    leftRange = 0;
                }
                //确定滑动方向
                offset = (int) touch.getX() - touchStartX;
                // A swipe counts only with a recorded start (touchStartX above 0, so the reset
                // value -1 fails) and a distance over a sixth of the width, 180 px on a 1080 px
                // screen.
                if (touchStartX > 0 && Math.abs((int) touch.getX() - touchStartX) > screenWidth / 6) {//有效滑动
                    if (offset > 0) {
                        page--;
                        if (page >= leftRange) {
                            switchPage(page, false);
                            return true;
                        } else {
                            // A page past the allowed range is clamped back and falls through to
                            // the snap below.
                            page = leftRange;
                        }
                    } else if (offset < 0) {
                        page++;
                        if (page <= rightRange) {
                            switchPage(page, true);
                            return true;
                        } else {
                            page = rightRange;
                        }
                    }
                }
                //归位
                if (page == 0) {
                    flAudio.setTranslationX(0);
                    ivRecordAnimal.setTranslationX(screenWidth * SLIDE_FACTOR / 100);
                } else {
                    flAudio.setTranslationX(-1 * screenWidth);
                    ivRecordAnimal.setTranslationX(0);
                }
                // Reset so a later up event without a fresh down can't count as a swipe.
                touchStartX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // While recording, drags are consumed and nothing follows the finger.
                if (isRecording()) {
                    return true;
                }
                float moveX = (int) touch.getX() - touchStartX;
                // On page 0 a leftward drag pulls the audio layout with the finger; on page 1 a
                // rightward drag pulls it back from one screen left. Any other drag is consumed
                // without moving.
                if (moveX < 0 && page == 0) {//左滑
                    flAudio.setTranslationX(moveX);
                    moveIndicator(moveX);
                } else {//右滑回到音频页
                    if (1 != page || moveX <= 0) return true;
                    flAudio.setTranslationX(-1 * DisplayUtil.getScreenSizeFromContext().x + moveX);
                    moveIndicator(moveX);
                }
                break;
        }
        // Returning true claims each event, so the root keeps getting the moves and the release of
        // the gesture.
        return true;
    }

    /**
     * 移动虚拟动物
     */
    private void moveIndicator(float offset) {
        // The animal moves at 13.2/50 of the finger. Leftward: 1080 px width, offset -300 gives
        // -79.2, added to 142.56 is 63.36, floored at 0. Rightward: offset 300 gives 79.2, capped
        // at 142.56.
        float transX = offset * SLIDE_FACTOR / 50.f;
        if (transX < 0) {
            transX = (screenWidth * SLIDE_FACTOR / 100 + transX < 0) ? 0 : screenWidth * SLIDE_FACTOR / 100 + transX;
            ivRecordAnimal.setTranslationX(transX);
        } else {//右滑回去
            transX = transX > screenWidth * SLIDE_FACTOR / 100 ? screenWidth * SLIDE_FACTOR / 100 : transX;
            ivRecordAnimal.setTranslationX(transX);
        }

    }

    /*选择音乐文件后的页面变化*/
    @Override
    protected void onBasicSelected(boolean hasMusic) {
        // With music chosen, the timer row gives way to the music row, labelled with the backing
        // track's file name.
        ApiUtil.setVisible(llRecordTime, !hasMusic);
        ApiUtil.setVisible(llMusicInfo, hasMusic);
        tvMusicInfo.setText(RecordFiles.getFileNameWithSuffix(backingTrackPath));
    }

}
