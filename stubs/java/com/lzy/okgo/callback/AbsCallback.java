// Replacement for OkGo's callback base (OkGo is not served): the answer is converted on okhttp's
// thread, then onSuccess or onError, and always onAfter, run on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /**
     * Reads a successful (2xx) answer; runs on okhttp's thread.
     */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * response is null when no answer came.
     */
    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }
}
