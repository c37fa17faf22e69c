package com.solvifen.swiss.sdk.core.mode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.noise.NoiseProcessor;
import com.solvifen.swiss.sdk.device2.DeviceEvents;

/**
 * A RecordingMode that also plays each PCM block on the phone's speaker.
 */
public class PlaybackMode extends RecordingMode {
    private AudioTrack audioTrack;

    public PlaybackMode(DeviceEvents device, OnAudioDataListener listener) {
        super(device, listener);
    }

    @Override
    protected void onAudio(byte[] pcm, long timestamp) {
        if (audioTrack == null) {
            int rate = NoiseProcessor.getInstance().getSampleRate();
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        audioTrack.write(pcm, 0, pcm.length);
        super.onAudio(pcm, timestamp);
    }

    @Override
    public void run() {
        super.run();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
