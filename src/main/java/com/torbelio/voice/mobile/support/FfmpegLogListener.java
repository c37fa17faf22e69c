package com.torbelio.voice.mobile.support;

import com.github.hiteshsondhi88.libffmpeg.e;

/**
 * Both overrides discard the message they receive.
 */
public class FfmpegLogListener extends e {
    @Override
    public void h(String message) {
    }

    @Override
    public void k(String message) {
    }
}
