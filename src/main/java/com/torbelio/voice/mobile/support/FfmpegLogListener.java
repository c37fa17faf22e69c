/*
 * Response handler for FFmpeg binary runs that ignores both success and failure messages.
 */
package com.torbelio.voice.mobile.support;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

public class FfmpegLogListener extends ExecuteBinaryResponseHandler {
    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }
}
