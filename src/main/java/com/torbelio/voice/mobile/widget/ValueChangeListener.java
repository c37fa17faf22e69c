package com.torbelio.voice.mobile.widget;

/**
 * 滑块值改变回调
 */

public interface ValueChangeListener {

    /**
     * 滑块值改变
     */
    void onValueChanged(int key, int profileNum, float percent);

}
