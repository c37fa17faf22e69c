/*
 * Camera preview view that records video with audio behind a countdown. startRecordingAsync sets
 * recording and countdownActive on the GL thread and starts the audio source; onDraw then counts
 * down, and when it runs out startRecording launches a capture thread that moves mic chunks
 * through inputBuffer into outputBuffer, plus a drain thread that passes outputBuffer chunks to
 * frameRecorder.recordAudio. The recording flag ends both loops, and outputBuffer is locked on its
 * own monitor by both threads. stopRecording and release clear the flag, reset the countdown and
 * timestamp, and stopRecording also ends the file on the GL thread.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.solvifen.alaya.audio.util.AudioUtils;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.views.VideoWaveForm;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.audio.source.MicAudioSource;
import com.solvifen.service.SWRecordService;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@SuppressWarnings("unused")
public class CameraRecordGLSurfaceView extends CameraViewGLSurfaceView {
    private static final String TAG = "Video_CGE";

    /**
     * Set on the GL thread when a take starts and cleared by a stop, a release or a failed start;
     * both audio loops run only while it is true.
     */
    boolean recording = false;
    /**
     * Guards changes to recording in startRecordingAsync and release, and the check in
     * stopPreview.
     */
    final Object recordLock = new Object();
    int sampleRate = 44100;
    int channelCount = 2;
    int frameRate = 30;
    /**
     * 44100 samples × 2 channels × 16 bits = 1,411,200 bits per second.
     */
    int bitRate = 1411200;
    MicAudioSource separateAudioSource;
    private boolean swapChannels;
    private double timestamp;
    /**
     * 4096 bytes is 1024 stereo 16-bit frames; inputBuffer holds four such chunks and outputBuffer
     * 200, 819,200 bytes or about 4.6 s at 176,400 bytes per second.
     */
    private int bufferSize = 2048 * 2;
    private byte[] audioChunk = new byte[bufferSize];
    private ByteBuffer inputBuffer = ByteBuffer.allocateDirect(bufferSize * 4);
    private ByteBuffer outputBuffer = ByteBuffer.allocateDirect(bufferSize * 200);
    private ShortBuffer shortAudioBuffer;

    private VideoWaveForm waveForm;
    private Paint paint;
    private RecordStartListener startListener;
    private String filePath = "";
    /**
     * Countdown step: draws count it down from 3, and below 0 it starts the take;
     * cleanUpRecordThread puts it back to 3.
     */
    private int index = 3;
    /**
     * Step n draws timerIconIds[n - 1].
     */
    private int[] timerIconIds = new int[] { R.drawable.icon_timer_index_1, R.drawable.icon_timer_index_2, R.drawable.icon_timer_index_3 };
    /**
     * Static, so one countdown flag is shared by all instances of this view.
     */
    public static boolean countdownActive;
    /*
     * Use a separate mic audio source while recording
     */
    boolean useSeparateAudio = false;

    public interface RecordStartListener {
        void onStarted(boolean ok);
    }

    public interface RecordStopListener {
        void onStopped();
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public void beginRecording(String filePath) {
        startRecordingAsync(filePath, null);
    }

    /**
     * Returns the current timestamp, or 0 if it is not positive.
     */
    public double getTimestamp() {
        return (timestamp > 0) ? timestamp : 0f;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private void initData() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The countdown is drawn only while a take is pending and its countdown is still running.
        if (recording && countdownActive) {
            drawCountdown(canvas);
        }
    }

    private void drawCountdown(Canvas canvas) {
        if (index > 0) {
            // The icon is scaled to a fifth of the view width, centred across and at 40% of the
            // height.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), timerIconIds[index - 1]);
            //设置当前位图的目标大小
            bitmap = BitmapUtils.scaleBitmap(bitmap, getWidth() / 5);
            //绘制
            canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2, getHeight() * 4 / 10 - bitmap.getHeight() / 2, paint);
        }
        // Every draw counts one step, so steps 3, 2, 1 show icons, step 0 shows none, and the next
        // draw crosses below zero and starts recording; any extra redraw also counts a step.
        index--;
        //每隔0.8秒重新刷新
        postDelayed(() -> invalidate(), 800);
        if (index < 0) {
            //目标图像和源图像交集部分均不显示
            Paint paint = new Paint();
            // CLEAR wipes the whole canvas so the last icon does not stay on screen.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            startRecording();
            countdownActive = false;
        }
    }

    private void startRecording() {
        // With a blocking source, the source and frameRecorder start here; otherwise the delayed
        // task in startRecordingAsync has already started them.
        if (AudioSourceManager.getInstance().isBlocking()) {
            AudioSourceManager.getInstance().start();
            // Start Audio capture
            if (!frameRecorder.startRecording(frameRate, bitRate, sampleRate, channelCount, filePath)) {
                Logger.e(TAG, "start recording failed!");
                if (startListener != null) {
                    startListener.onStarted(false);
                }
                // The take ends here: no audio threads start, the source is stopped again and the
                // countdown is reset for the next take.
                recording = false;
                stopAndClear();
                cleanUpRecordThread();
                return;
            }
        }

        // This view shares outputBuffer's content; stopAndClear clears it.
        shortAudioBuffer = outputBuffer.asShortBuffer();
        // The capture thread is created only when none exists, and the start listener fires once
        // and is then dropped; the drain thread below is created on every call.
        if (recordThread == null) {
            recordThread = new Thread(recordRunnable);
            recordThread.setPriority(Thread.NORM_PRIORITY);
            recordThread.start();
            if (startListener != null) {
                startListener.onStarted(true);
                startListener = null;
            }
        }
        //开启音频录制线程（监控outputBuffer）
        Thread audioThread = new Thread(new Runnable() {
            // Same size as audioChunk, so one capture chunk is taken at a time.
            byte[] chunk = new byte[4096];
            boolean hasChunk = false;

            @Override
            public void run() {
                while (recording && (AudioSourceManager.getInstance().isBlocking() || !"".equals(SWRecordService.deviceName))) {
                    synchronized (outputBuffer) {
                        // 把outputBuffer中的数据存到chunk[]中
                        ((Buffer) outputBuffer).flip();
                        if (outputBuffer.remaining() > chunk.length) {
                            outputBuffer.get(chunk, 0, chunk.length);
                            hasChunk = true;
                        }
                        outputBuffer.compact();
                    }

                    //正在录制，且(录制时间 大于 已捕获的帧时间)
                    if (hasChunk && recording && frameRecorder != null && frameRecorder.getTimestamp() > frameRecorder.getVideoTimestamp()) {
                        hasChunk = false;
                        // The chunk taken above, as little-endian 16-bit samples; the count is in
                        // samples.
                        frameRecorder.recordAudio(ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer(), chunk.length / 2);
                        // Mirrors the recorder's timestamp so getTimestamp can report it.
                        setTimestamp(frameRecorder.getTimestamp());
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        //用较大的优先级
        audioThread.setPriority(Thread.MAX_PRIORITY);
        audioThread.start();
    }

    //Pulls audio data into buffer; false when the mic's read fails and gives no chunk
    final boolean pumpAudioData() {
        // A null chunk is returned as false, which ends the capture loop.
        byte[] buffer = AudioSourceManager.getInstance().readChunk();
        if (buffer != null && audioChunk != null) {
            /*
             * Swap left/right channels.
             */
            if (swapChannels) {
                buffer = AudioUtils.swapChannelBytes(buffer);
            }
            //把buffer中的数据放入inputBuffer中
            inputBuffer.put(buffer, 0, buffer.length);

            ((Buffer) inputBuffer).flip();
            // Whole 4096-byte chunks go out and the compact keeps the remainder; with 1000 bytes
            // left over and a 4096-byte read, one chunk goes out and 1000 bytes stay.
            while (inputBuffer.remaining() / audioChunk.length > 0) {
                //将inputBuffer中的数据放入audioChunk中
                inputBuffer.get(audioChunk);
                // Retries every 3 ms until the drain thread frees room for a whole chunk, or the
                // take stops and the chunk is dropped.
                while (recording && !writeToOutputBuffer(audioChunk)) {
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The waveform gets every chunk, including one dropped because the take stopped.
                feedWaveForm(audioChunk);
            }
            inputBuffer.compact();
        }
        return buffer != null;
    }

    private boolean writeToOutputBuffer(byte[] audioChunk) {
        //输出 Buffer 与验证线程收集 Buffer 是通一个对象,必须做同步处理
        synchronized (outputBuffer) {
            //将audioChunk中的数据存入outputBuffer中
            if (outputBuffer.remaining() / audioChunk.length > 0) {
                outputBuffer.put(audioChunk);
                return true;
            }
        }
        return false;
    }

    /**
     * Run by the capture thread when it exits and after a failed start; clearing resets positions
     * and discards buffered audio.
     */
    final void stopAndClear() {
        if (separateAudioSource != null) {
            separateAudioSource.stop();
        }
        AudioSourceManager.getInstance().stop();
        if (inputBuffer != null) {
            ((Buffer) inputBuffer).clear();
        }
        if (outputBuffer != null) {
            ((Buffer) outputBuffer).clear();
        }
        if (shortAudioBuffer != null) {
            ((Buffer) shortAudioBuffer).clear();
        }
    }

    public void prepareAndStartRecording(boolean useSeparateAudio, String filePath, RecordStartListener listener) {
        // A separate mic source is used only when the shared source is not blocking.
        this.useSeparateAudio = useSeparateAudio && !AudioSourceManager.getInstance().isBlocking();
        if (this.useSeparateAudio) {
            separateAudioSource = new MicAudioSource();
        }
        startRecordingAsync(filePath, listener);
    }

    public synchronized void startRecordingAsync(final String filePath, final RecordStartListener listener) {
        if (waveForm != null) {
            // Sizes the waveform for the channel count and sample rate used in this take.
            waveForm.onSizeChanged(channelCount, sampleRate);
        }
        // Kept for startRecording, which reports success once the capture thread starts.
        startListener = listener;
        //在GL线程中启动录制
        queueEvent(() -> {
            // frameRecorder is null after release, so the start is refused and the listener told.
            if (frameRecorder == null) {
                Logger.e(TAG, "Error: startRecording after release!!");
                if (listener != null) {
                    listener.onStarted(false);
                }
                return;
            }
            synchronized (recordLock) {
                recording = true;
                countdownActive = true;
                setFilePath(filePath);
                // A non-blocking source starts now, and frameRecorder starts on the main thread
                // 1050 ms later, or 900 ms with a separate mic, while the countdown runs.
                if (!AudioSourceManager.getInstance().isBlocking()) {
                    int delay = 1050;
                    if (useSeparateAudio) {
                        if (separateAudioSource != null) {
                            separateAudioSource.start();
                        }
                        delay = 900;
                    }
                    AudioSourceManager.getInstance().start();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (frameRecorder == null) {
                            return;
                        }
                        if (!frameRecorder.startRecording(frameRate, bitRate, sampleRate, channelCount, filePath)) {
                            Logger.e(TAG, "start recording failed!");
                            if (listener != null) {
                                listener.onStarted(false);
                            }
                            // The countdown then ends without starting the audio threads, and is
                            // reset for the next take.
                            recording = false;
                            stopAndClear();
                            cleanUpRecordThread();
                        }
                    }, delay);
                }
                // Triggers the first onDraw, which starts the countdown cycle.
                postInvalidate();
            }
        });
    }

    private Thread recordThread;

    private Runnable recordRunnable = () -> {
        // The capture thread runs at urgent-audio priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Interrupting does not end this loop. It ends only when recording turns false, the
        // source condition fails or the mic's read fails, and then the mic is stopped and the
        // buffers are cleared.
        while (recording && (AudioSourceManager.getInstance().isBlocking() || !"".equals(SWRecordService.deviceName))) {
            if (!pumpAudioData()) {
                break;
            }
        }
        stopAndClear();
    };

    /**
     * Synchronized on the view, since capture chunks arrive on the capture thread.
     */
    private synchronized void feedWaveForm(byte[] buffer) {
        if (waveForm != null) {
            waveForm.addAudioData(buffer);
        }
    }

    private void resetWaveForm() {
        if (waveForm != null) {
            waveForm.reset();
        }
    }

    public void setRecoderModel(boolean reverseChannels) {
        // Affects chunks pumped from now on and swaps the mic labels to match.
        swapChannels = reverseChannels;
        updateMicLabels();
    }

    private void updateMicLabels() {
        if (waveForm != null) {
            String leftLabel = getResources().getString(R.string.record_video_l_mic);
            String rightLabel = getResources().getString(R.string.record_video_r_mic);
            if (swapChannels) {
                waveForm.setText(rightLabel, leftLabel);
            } else {
                waveForm.setText(leftLabel, rightLabel);
            }
        }
    }

    public boolean isSwapChannels() {
        return swapChannels;
    }

    public void endRecording() {
        stopRecording(null);
    }

    public synchronized void stopRecording(final RecordStopListener listener) {
        Logger.i(TAG, "notify quit...");
        // Cleared first so both audio loops stop; the file is then ended on the GL thread and the
        // listener is called after it.
        recording = false;

        // After release nothing is ended and the listener is not called.
        if (frameRecorder == null) {
            Logger.e(TAG, "Error: endRecording after release!!");
            return;
        }
        cleanUpRecordThread();
        queueEvent(() -> {
            if (frameRecorder != null) {
                frameRecorder.endRecording(true);
            }
            if (listener != null) {
                listener.onStopped();
            }
        });
    }

    @Override
    public synchronized void release(CameraGLSurfaceView.SurfaceFrameListener listener) {
        synchronized (recordLock) {
            recording = false;
        }
        cleanUpRecordThread();
        super.release(listener);
    }

    @Override
    public void stopPreview() {
        synchronized (recordLock) {
            // Preview cannot stop mid-take; the request is logged and ignored.
            if (recording) {
                Logger.e(TAG, "The camera is recording! cannot stop!");
                return;
            }
        }
        super.stopPreview();
    }

    public void cleanUpRecordThread() {
        if (recordThread != null) {
            try {
                recordThread.interrupt();
                // Dropping the reference lets the next startRecording create a fresh capture
                // thread.
                recordThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resets the waveform, the countdown to 3 and the timestamp to 0 for the next take.
        resetWaveForm();
        setIndex(3);
        setTimestamp(0);
    }

}
