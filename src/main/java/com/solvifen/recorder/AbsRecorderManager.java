/*
 * Holds the state and stop logic shared by the audio and video recorders: the context and callback
 * set by init, the backing-track path, the keep-file flag, and a process-wide static recording
 * flag that the audio read loop watches. stop() marks the file as discarded and clears recording
 * and two static UI flags. onRecordStop reports the stop through the callback with the current
 * keepFile. startSaver runs an AudioSaver on the backing track only when a path has been set.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.text.TextUtils;

import com.solvifen.alaya.util.AudioSaver;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.source.AudioSourceManager;

/**
 * 管理器基础抽象类，供音频/视频管理复用公共方法。
 */
public abstract class AbsRecorderManager implements RecordController {

    private String TAG = "AbsRecorderManager";
    protected RecordCallback callback;
    protected Context context;
    /**
     * Set to true on each start and to false by stop(), so onRecordStopped tells the UI whether to
     * keep the file.
     */
    protected boolean keepFile = true;
    protected String backingTrackPath = "";
    protected String soundMode = "";
    protected String filePath = "";
    protected long totalTimeMs = 0;
    /**
     * Static, so every manager instance shares it; the audio read loop exits as soon as it becomes
     * false.
     */
    public static boolean recording = false;
    protected AudioSaver audioSaver;

    /**
     * 根据存储的总字节数更新时间，假设采样率 44100 且 16bit 双声道。
     */
    public void updateTotalTime(long totalBytes) {
        // 44100 * 2 channel * 2 bytes per sample = 176400 byte/s
        double seconds = totalBytes / 176400.0;
        // Example: 176400 bytes gives 1.0 s, or 1000 ms; 88200 bytes gives 500 ms. The cast drops
        // fractions of a millisecond.
        totalTimeMs = (long) (seconds * 1000);
    }

    @Override
    public long getTotalTime() {
        return totalTimeMs;
    }

    @Override
    public String getSoundMode() {
        return soundMode;
    }

    public void init(Context context, RecordCallback callback) {
        this.context = context;
        this.callback = callback;
        // The mode is chosen once at init: a blocking source gives STEREO, any other gives 3D.
        soundMode = AudioSourceManager.getInstance().isBlocking() ? "STEREO" : "3D";
    }

    protected void onRecordStart() {
        Logger.debug(TAG, "_ui_startRecord");
        keepFile = true;
        recording = true;
    }

    public void onRecordStop() {
        Logger.debug(TAG, "_ui_stopRecord");
        recording = false;
        // Passing 0 resets the reported duration to zero.
        updateTotalTime(0);
        stopSaver();
        if (callback != null) {
            callback.onRecordStopped(keepFile);
        }
    }

    protected void startSaver() {
        // With no backing track no saver is started, and audioSaver keeps whatever it held
        // before.
        if (TextUtils.isEmpty(backingTrackPath)) {
            return;
        }
        audioSaver = new AudioSaver();
        audioSaver.start(context, backingTrackPath);
    }

    protected void stopSaver() {
        if (audioSaver != null) {
            audioSaver.stop();
        }
    }

    @Override
    public void stop() {
        // Only flags and the saver are handled here. The audio loop then sees recording as false
        // and runs onRecordStop itself, which reports keepFile false.
        keepFile = false;
        recording = false;
        CameraRecordGLSurfaceView.countdownActive = false;
        AudioWave.drawingWave = false;
        stopSaver();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setBackingTrack(String path) {
        this.backingTrackPath = path;
    }

}
