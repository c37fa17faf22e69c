package com.solvifen.alaya.views;

import android.content.Context;

/**
 * Waveform over the video preview, fed by WaveFormData. CameraRecordGLSurfaceView keeps one in a
 * field that nothing sets, so it only needs the channel labels' setter.
 */
public class VideoWaveForm extends WaveFormData {

    public VideoWaveForm(Context context) {
        super(context);
    }

    public void setText(String left, String right) {
    }
}
