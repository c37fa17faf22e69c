/*
 * Default ListCallback: onPreHandleData logs and returns the list unchanged, and onError only
 * logs. The success, no-data and completion hooks are empty for subclasses to override.
 */
package com.torbelio.voice.mobile.base.task;

import com.solvifen.swiss.util.Logger;

import java.util.List;

public class BaseListCallback<T> implements ListCallback<T> {

    private static final String TAG = "BaseListCallback";
    @Override
    public List<T> onPreHandleData(List<T> outSide) {
        Logger.e(TAG, "onPreHanleData");
        return outSide;
    }

    @Override
    public void onSuccess(Object requester, List<T> result) {

    }

    @Override
    public void onError(Object requester, String response) {
        Logger.e(TAG, "onError");
    }

    @Override
    public void onNoData(Object requester) {

    }

    @Override
    public void onAfter(Object requester) {

    }
}
