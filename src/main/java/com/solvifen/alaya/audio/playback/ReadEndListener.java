/*
 * Notified by a reader once it has no more data to read.
 */
package com.solvifen.alaya.audio.playback;

/**
 * 读取文件结束监听
 */
public interface ReadEndListener {
    void onReadEnd();
}
