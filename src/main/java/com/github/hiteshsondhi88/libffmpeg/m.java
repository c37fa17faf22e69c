package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements j with empty bodies, so every callback is ignored.
 */
public class m implements j {

    @Override
    public void S() {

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
