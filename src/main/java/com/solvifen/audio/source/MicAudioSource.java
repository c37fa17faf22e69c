package com.solvifen.audio.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * @FileName: com.solvifen.audio.source.MicAudioSource.java
 * @Description: AudioRecord 录音机
 */
public class MicAudioSource implements AudioSource {
    /**
     * Static, so one recorder is shared by every instance, and each construction releases and
     * replaces it. The release in release() affects all instances.
     */
    private static AudioRecord recorder;
    private static final int BUFFER_SIZE = 4096;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private byte[] data = new byte[BUFFER_SIZE];

    public MicAudioSource() {
        init();
    }

    private void init() {
        release();
        try {
            // The buffer is four times the platform minimum. If construction throws, recorder
            // stays null.
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    channelConfig, audioFormat);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    channelConfig, audioFormat, minBufferSize * 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if (null == recorder)
            return;
        // On IllegalStateException the recorder is rebuilt and started once more. A second failure
        // propagates to the caller.
        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            init();
            recorder.startRecording();
        }
    }

    @Override
    public byte[] readChunk() {
        if (null == recorder)
            return null;
        int read = 0;
        if (data == null)
            data = new byte[BUFFER_SIZE];

        while (read < BUFFER_SIZE) {
            int result = recorder.read(data, read, BUFFER_SIZE - read);
            // A result of zero adds nothing, and the loop reads again. An error code (below zero)
            // ends the read with nothing.
            if (result > 0) {
                read += result;
            } else if (result < 0) {
                return null;
            }
        }
        return data;
    }

    @Override
    public void stop() {
        if (null == recorder)
            return;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (null != recorder) {
            // stop() may throw if recording never started. The finally block still releases the
            // recorder and clears it.
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
