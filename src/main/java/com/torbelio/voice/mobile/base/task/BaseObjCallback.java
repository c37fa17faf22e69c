/*
 * Default ObjCallback that logs every hook at info level, with onError also logging the message.
 * onPreHandleData returns its argument unchanged, so preprocessing is the identity unless it is
 * overridden.
 */
package com.torbelio.voice.mobile.base.task;

import com.solvifen.swiss.util.Logger;

public class BaseObjCallback<T> implements ObjCallback<T> {

    private static final String TAG = "BaseObjCallback";

    @Override
    public T onPreHandleData(T outSide) {
        Logger.i(TAG, "onPreHanleData");
        return outSide;
    }

    @Override
    public void onSuccess(Object requester, T result) {
        Logger.i(TAG, "onSuccess");
    }

    @Override
    public void onError(Object requester, String response) {
        Logger.i(TAG, "onError\uff1a" + response);
    }

    @Override
    public void onNoData(Object requester) {
        Logger.i(TAG, "onNoData");
    }

    @Override
    public void onAfter(Object requester) {
        Logger.i(TAG, "onAfter");
    }
}
