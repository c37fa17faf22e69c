package com.solvifen.recorder;

/**
 * 录制管理接口，定义录制相关操作。
 */
public interface RecordController {

    /**
     * 设置伴奏文件路径。
     */
    void setBackingTrack(String path);

    /**
     * 继续已有的录制。
     */
    boolean continueRecording();

    /**
     * 开始录制。
     */
    boolean startRecording(boolean stereo);

    /**
     * 停止录制。
     */
    void stop();

    /**
     * 当前是否处于录制状态。
     */
    boolean isRecording();

    /**
     * 获取当前输出文件路径。
     */
    String getFilePath();

    /**
     * 获取当前总时长（毫秒）。
     */
    long getTotalTime();

    /**
     * 获取录音模式（如 STEREO / 3D）。
     */
    String getSoundMode();

    /**
     * 文件信息回调。
     * @param fileName 文件名
     * @param size 文件大小
     */
    void onFileRecorded(String fileName, long size);
}
