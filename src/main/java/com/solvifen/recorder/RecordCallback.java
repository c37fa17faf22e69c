package com.solvifen.recorder;

/**
 * 录制回调接口，用于向界面层传递事件。
 */
public interface RecordCallback {
    /**
     * 视频等需要初始化 Surface 的场景。
     */
    void onSurfaceReady(boolean ready);

    /**
     * 录制开始回调。
     */
    void onRecordStarted(boolean started);

    /**
     * 录制已停止回调。
     * @param keepFile 录制文件是否保留
     */
    void onRecordStopped(boolean keepFile);
}
