/*
 * Completion contract with integer codes: success, error with a message, and a final onAfter.
 */
package com.torbelio.voice.mobile.base.task;

public interface ResultCallback {
    void onSuccess(Object requester, int code);

    void onError(Object requester, int code, String response);

    void onAfter(Object requester);
}
