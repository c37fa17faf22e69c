/*
 * Default ResultCallback: success does nothing, while error and completion are only logged at
 * error level, the error with its response text. Subclasses override what they need.
 */
package com.torbelio.voice.mobile.base.task;

import com.solvifen.swiss.util.Logger;

public class BaseCallback implements ResultCallback {

    private static final String TAG = "BaseCallback";

    @Override
    public void onSuccess(Object requester, int code) {

    }

    @Override
    public void onError(Object requester, int code, String response) {
        Logger.e(TAG, "onError\uff1a" + response);
    }


    @Override
    public void onAfter(Object requester) {
        Logger.e(TAG, "onAfter");
    }
}
