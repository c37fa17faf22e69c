/*
 * Records audio into an AAC file. It opens or reuses a writer, starts the audio sources, and runs
 * one background thread that reads PCM chunks, draws them in the progress view and writes them to
 * the file, counting bytes for the duration. continueRecording asks the service's record manager
 * to stop, resumes from its byte count and reuses the service's current file. When the loop ends,
 * onRecordStop closes the file, resets the view and stops the sources. The started callback and
 * the backing-track saver wait for the view's countdown through TimerTickHandler.
 */
package com.solvifen.recorder;

import android.content.Context;

import com.torbelio.record.R;
import com.torbelio.record.RecordManager;
import com.solvifen.AppConstants;
import com.solvifen.alaya.output.AacWriter;
import com.solvifen.alaya.output.AudioWriter;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.views.RecordProgressView;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.audio.source.MicAudioSource;
import com.solvifen.service.SWRecordService;

import java.io.IOException;

/**
 * 录音管理，负责音频录制。
 */
public class AudioRecordManager extends AbsRecorderManager {

    private MicAudioSource stereoSource;
    AudioWriter audioFile;
    private String TAG = "RecordAudioManager";
    boolean stereoEnabled = false;
    long bytesWritten = 0;
    RecordProgressView waveView;
    private Thread recordThread;

    @Override
    public String getFilePath() {
        if (audioFile != null) {
            filePath = audioFile.getPath();
        }
        return filePath;
    }

    public void initWithView(Context context, RecordCallback callback, RecordProgressView progressView) {
        super.init(context, callback);
        waveView = progressView;
    }

    @Override
    public boolean startRecording(boolean stereo) {
        // Stereo applies only to a non-blocking source; with a blocking source the request is
        // dropped.
        stereoEnabled = stereo && !AudioSourceManager.getInstance().isBlocking();
        return beginRecording(true);
    }

    @Override
    public boolean continueRecording() {
        stereoEnabled = false;
        if (SWRecordService.recordManager != null) {
            // The byte count returned by requestStop(false) becomes the starting total, so the
            // duration carries on from it.
            bytesWritten = SWRecordService.recordManager.requestStop(false);
            updateTotalTime(bytesWritten);
        }
        return beginRecording(false);
    }

    private boolean beginRecording(boolean fromStart) {
        // fromStart decides whether the view shows its time progress; the handler set next fires
        // once the view's timer finishes.
        waveView.setShowTimeProgress(fromStart);
        waveView.setTimerListener(new TimerTickHandler());
        if (stereoEnabled) {
            stereoSource = new MicAudioSource();
        }
        // A new recording never takes the service's file; a continued one may reuse it.
        boolean opened = openAudioFile(!fromStart);
        if (!opened) {
            return false;
        }
        // The audio sources are started only for a new recording; a continued one leaves them as
        // they are.
        startEngine(fromStart);
        return true;
    }

    protected void startEngine(boolean fromStart) {
        super.onRecordStart();
        if (waveView != null) {
            waveView.onSizeChanged(AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE);
        }
        if (fromStart) {
            if (stereoEnabled && stereoSource != null) {
                stereoSource.start();
            }
            AudioSourceManager.getInstance().start();
        }
        // Only one read thread runs per manager. onRecordStop nulls the field, so the next start
        // creates a fresh one.
        if (recordThread == null) {
            recordThread = new Thread(() -> {
                try {
                    // The loop ends when recording is cleared, the file is closed, a non-blocking
                    // source loses its device name, or the mic's read fails (no chunk); it then runs
                    // onRecordStop on this thread, as does a read or write that throws.
                    while (recording && audioFile != null && (AudioSourceManager.getInstance().isBlocking()
                            || !"".equals(SWRecordService.deviceName))) {
                        // The loop ends when recording clears, the file is closed, or a
                        // non-blocking source loses the device name. A null chunk or any exception
                        // also ends it.
                        byte[] pcm = AudioSourceManager.getInstance().readChunk();
                        if (pcm == null) {
                            break;
                        }
                        if (pcm != null && pcm.length > 0) {
                            // A chunk is counted, drawn and written only while the view exists and
                            // its index is 0; otherwise it is read and dropped.
                            if (waveView != null && waveView.getIndex() == 0) {
                                // Example: a 4096-byte chunk adds about 23 ms, because 4096 /
                                // 176400 s is about 0.023 s.
                                bytesWritten += pcm.length;
                                updateTotalTime(bytesWritten);
                                // 更新 UI 显示
                                waveView.addAudioData(pcm);
                                audioFile.write(pcm);
                            }
                        }
                    }
                    // onRecordStop runs on this worker thread, so callback.onRecordStopped is
                    // delivered off the main thread.
                    onRecordStop();
                } catch (Exception e) {
                    e.printStackTrace();
                    onRecordStop();
                }
            });
            recordThread.start();
        }
    }

    private boolean openAudioFile(boolean reuseExisting) {
        try {
            if (audioFile == null) {
                // The service's current file is used only when no writer is open and reuse is
                // allowed. If that is null too, a new AAC writer is started.
                if (reuseExisting) {
                    audioFile = SWRecordService.currentFile;
                }
                if (audioFile == null) {
                    audioFile = new AacWriter();
                    audioFile.start(RecordManager.getContext(), AppConstants.SAMPLE_RATE,
                            AppConstants.CHANNEL_COUNT, soundMode);
                    onFileRecorded(audioFile.getFileName(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start leaves no writer, so the method below shows a toast and returns
            // false.
            audioFile = null;
        }
        boolean success = audioFile != null;
        if (!success) {
            ToastUtils.show(R.string.str_file_init_fail_tip);
        }
        return success;
    }

    private void closeAudioFile() {
        if (audioFile == null) {
            return;
        }
        try {
            // The final name and size are reported before closing. The writer is then nulled,
            // which also ends the read-loop condition.
            onFileRecorded(audioFile.getFileName(), audioFile.getSize());
            audioFile.stop();
            audioFile = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        closeAudioFile();
        bytesWritten = 0;
        if (waveView != null) {
            waveView.reset();
        }
        if (stereoSource != null) {
            stereoSource.stop();
        }
        AudioSourceManager.getInstance().stop();
        if (recordThread != null) {
            // Clearing the field lets the next startEngine create a new thread.
            recordThread.interrupt();
            recordThread = null;
        }
    }

    @Override
    public void onFileRecorded(String fileName, long size) {
    }

    private class TimerTickHandler implements RecordProgressView.ProgressTimerListener {
        @Override
        public void onTimerFinish() {
            if (callback != null) {
                callback.onRecordStarted(true);
            }
            startSaver();
        }
    }
}
