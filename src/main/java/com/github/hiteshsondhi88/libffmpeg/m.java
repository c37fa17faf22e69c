package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements FFmpegLoadBinaryResponseHandler with empty bodies, so every callback is ignored.
 */
public class m implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}
