/*
 * Records audio from the connected device into an AAC file on a background thread. start sets the
 * shared state to START, starts device streaming, opens the writer and launches RecordLoopTask,
 * which calls writeAudioChunk over and over. requestStop only changes the state; the loop thread
 * then calls stopRecording itself to end streaming, close the file and clear the thread. The
 * static recordState is shared with SWRecordService and the loop thread, and bytesWritten is added
 * to on the loop thread while requestStop reads it and sets it to zero.
 */
package com.solvifen.service;

import android.content.Context;

import com.solvifen.AppConstants;
import com.solvifen.alaya.output.AacWriter;
import com.solvifen.alaya.output.AudioWriter;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.core.DeviceProxy;

import java.io.IOException;

public class RecordManager {
    public static final String TAG = "ServiceRecorderManager";

    /**
     * Static, so every instance and the service see one state; the loop ends after its current
     * chunk once this turns STOP.
     */
    public static RecordState recordState = RecordState.STOP;
    /**
     * Read by stopRecording: when false, streaming keeps running and the writer is dropped without
     * stop being called on it.
     */
    private boolean saveOnStop;

    private String recordMode = "3D";
    AudioWriter recordFile;
    private Context context;
    private Thread recordThread;//录音线程
    private long bytesWritten;
    private RecordFileListener fileListener;

    public void init(Context mContext) {
        context = mContext;
    }

    public enum RecordState {
        START,
        STOP;
    }

    /**
     * Returns the bytes counted since the last call and zeroes the count; for example three
     * 4096-byte chunks give 12288. The loop thread does the actual teardown.
     */
    public long requestStop(boolean saveToFile) {
        saveOnStop = saveToFile;
        recordState = RecordState.STOP;
        long count = bytesWritten;
        bytesWritten = 0;
        return count;
    }

    public void start() {
        recordState = RecordState.START;
        startRecording();
    }

    private void startRecording() {
        Logger.e(TAG, "_startRecord: ");
        DeviceProxy.getInstance().startStreaming();
        openRecordFile(AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE, recordMode);
        // While a thread is still set from an earlier start, no second loop is launched.
        if (recordThread == null) {
            recordThread = new Thread(RecordLoopTask.createRecordLoop(this));
            // Process.setThreadPriority(int) changes the calling thread, while Thread.setPriority
            // below sets the new loop thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            recordThread.setPriority(Thread.NORM_PRIORITY);
            recordThread.start();//启动录音线程
        }
    }

    private void openRecordFile(int channel, int sampleRate, String recordType) {
        try {
            // An already open writer is kept, and the listener hears only about newly created
            // files.
            if (recordFile == null) {
                recordFile = new AacWriter();
                recordFile.start(context, sampleRate, channel, recordType);
                if (fileListener != null) {
                    fileListener.onRecordFileCreated(recordFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure recordFile stays null, so the loop ends at once and stopRecording runs.
            recordFile = null;
        }
    }

    final void writeAudioChunk() {
        try {
            byte[] buffer = DeviceProxy.getInstance().readBuffer();//读取音频数据
            if (buffer != null && buffer.length > 0) {//如果读取到的数据不为空，则写入文件
                recordFile.write(buffer);//写入音频文件
                bytesWritten += buffer.length;
            }
        } catch (Exception e) {
            // A failed read or write is only printed, and the loop goes on with the next chunk.
            e.printStackTrace();
        }
    }

    final void stopRecording() {
        Logger.e(TAG, "_stopRecord: ");
        if (saveOnStop) {
            DeviceProxy.getInstance().stopStreaming();
        }
        if (recordThread != null) {//中断录音线程
            recordThread.interrupt();
            recordThread = null;
        }
        if (saveOnStop) {
            if (recordFile != null) {
                try {//关闭写入
                    recordFile.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared even when not saved, so getFilePath and getFileName return empty strings
        // afterwards and the next start opens a fresh writer.
        recordFile = null;
    }

    public String getFilePath() {
        return recordFile != null ? recordFile.getPath() : "";
    }

    public String getFileName() {
        return recordFile != null ? recordFile.getFileName() : "";
    }

    public void setFileListener(RecordFileListener listener) {
        fileListener = listener;
    }

    public interface RecordFileListener {
        void onRecordFileCreated(AudioWriter file);
    }
}
