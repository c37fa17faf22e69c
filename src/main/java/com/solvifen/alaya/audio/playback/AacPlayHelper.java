/*
 * Plays an AAC file by pulling frames from an AacRandomAccessReader on a TaskExecutor thread and
 * pushing each one to an AudioTrackPlayer and an AudioWave, while reporting elapsed time to a
 * PlayCallback. The constructor measures the duration with MediaPlayer, creates the reader and
 * opens the output. start() sets isRunning and submits the single PlaybackTask, which opens the
 * file, seeks, then loops until stop(), release() or the reader's end listener clears isRunning.
 * seekTo() only records a target; the loop applies it on its next pass.
 */
package com.solvifen.alaya.audio.playback;

import android.media.MediaPlayer;

import com.solvifen.AppConstants;
import com.solvifen.alaya.audio.wav.AacRandomAccessReader;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.util.TaskExecutor;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.source.AudioTrackPlayer;

import java.io.IOException;

public class AacPlayHelper {
    private static final String TAG = "AacPlayHelper";
    /**
     * seekTo's argument is in thousandths of the duration, so seek 250 on a 40000 ms file gives
     * readPosition 10000.
     */
    public static final int TIME_SCALE = 1000;
    private static final long HALF_SECOND = 500;

    private int sampleRate = AppConstants.SAMPLE_RATE;

    private boolean isRunning = false;

    private long duration = 0;

    private long readPosition = 0;

    private String path;

    private long bytesRead = 0 ;
    private long lastReportedBytes = 0;
    /**
     * A progress report is sent each time more than this many bytes have been read since the last
     * one, and the reported time counts this many bytes as HALF_SECOND milliseconds.
     */
    private long bytesPerReport = sampleRate * 2;

    /**
     * False means readPosition still has to be passed to source.seek by the playback loop.
     */
    private boolean seekApplied = false;

    private PlayCallback callback;

    // The task that every start() submits: its run() holds the task's lock, so a later start()
    // waits until the earlier loop has ended.
    private final PlaybackTask playbackTask = new PlaybackTask();

    // 播放源
    private AacRandomAccessReader source;

    private AudioWave waveView;

    // 声音输出
    private AudioTrackPlayer output;

    public AacPlayHelper(String path, AudioWave waveView) {
        this.path = path;
        this.waveView = waveView;

        // Milliseconds from MediaPlayer, or 0 if it could not prepare the file.
        duration = getAudioDuration(path);

        source = new AacRandomAccessReader();
        source.setListener(new ReadEndListener() {
            @Override
            public void onReadEnd() {
                // End of data stops the loop and zeroes the position and counters, so the next
                // start() plays from the beginning.
                Logger.e(TAG, "onReadEnd");
                isRunning = false;
                readPosition = 0;
                bytesRead = 0;
                lastReportedBytes = 0;
                if (callback != null) {
                    callback.onPlayEnd();
                }
            }
        });
        output = new AudioTrackPlayer();
        output.open(AppConstants.CHANNEL_COUNT, sampleRate);
    }

    // ==========================================================================================================
    // 公开接口
    // ==========================================================================================================

    public long getDuration() {
        return duration;
    }

    public void setPlayCallback(PlayCallback callback) {
        this.callback = callback;
    }

    public void seekTo(int seek) {
        Logger.e(TAG, "seek = " + seek);

        bytesRead = 0;
        lastReportedBytes = 0;
        // For example, seek 500 on a 60000 ms file gives 30000. Counters are zeroed because
        // progress is measured from the new position.
        readPosition = duration * seek / TIME_SCALE;
        seekApplied = false;

        Logger.e(TAG, "readDuration = " + readPosition);

        if (readPosition > duration) {
            readPosition = duration;
        }
    }

    public void start() {
        Logger.e(TAG, "start");
        // Every start() submits the task again; it reopens the file once any earlier run has ended.
        isRunning = true;
        TaskExecutor.getInstance().execute(playbackTask);
    }

    public void stop() {
        Logger.e(TAG, "stop");
        isRunning = false;
    }

    public void release() {
        Logger.e(TAG, "release");
        releaseResources(true);
    }

    // ==========================================================================================================
    // 内部实现
    // ==========================================================================================================

    private void releaseResources(boolean fromRelease) {
        // fromRelease true closes both output and source. False, used when the loop ends, only
        // stops the source and keeps output open for the next start().
        isRunning = false;
        if (waveView != null) {
            waveView.reset();
        }
        if (output != null && fromRelease) {
            try {
                output.close();
                output = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (source != null) {
            try {
                if (fromRelease) {
                    source.close();
                } else {
                    source.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private class PlaybackTask implements Runnable {

        @Override
        public synchronized void run() {
            try {
                if (source == null) {
                    return;
                }

                // A failed open ends the task without clearing isRunning.
                if (!source.openFile(path)) {
                    return;
                }

                // 初始化波形
                if (waveView != null) {
                    waveView.setShowTimeProgress(false);
                    waveView.onSizeChanged(AppConstants.CHANNEL_COUNT, sampleRate);
                }

                // Reading starts at readPosition, so the progress counts from there.
                bytesRead = 0;
                lastReportedBytes = 0;

                // Seeking here and marking it applied keeps the loop from seeking a second time
                // before the first frame.
                if (readPosition > 0) {
                    seekApplied = true;
                    source.seek(readPosition);
                }

                // 初始化Player
                if (output == null) {
                    // release() sets output to null, so a later start() needs a fresh player.
                    output = new AudioTrackPlayer();
                    output.open(AppConstants.CHANNEL_COUNT, sampleRate);
                }

                while (isRunning) {
                    // Seeks only when a seekTo() made while playing has cleared seekApplied and
                    // the position is not negative.
                    if (readPosition < 0 || seekApplied) {
                    } else {
                        seekApplied = true;
                        source.seek(readPosition);
                    }
                    byte[] buffer = source.readFrame();

                    if (buffer == null || buffer.length <= 0) {
                        // Empty reads are skipped without the sleep, so the loop polls again at
                        // once.
                        continue;
                    }

                    bytesRead += buffer.length;

                    // 播放
                    output.write(buffer);

                    // 显示波形
                    if (waveView != null) {
                        waveView.addAudioData(buffer);
                    }

                    // 通知进度
                    if (bytesRead - lastReportedBytes > bytesPerReport) {
                        if (callback != null) {
                            // If sampleRate were 44100, bytesPerReport is 88200; after 176400
                            // bytes read from readPosition 10000 this reports 10000 + 176400 * 500
                            // / 88200 = 11000 ms.
                            callback.onProgress(readPosition + bytesRead * HALF_SECOND / bytesPerReport);
                        }
                        lastReportedBytes = bytesRead;
                    }
                    // Paces the loop with an 18 ms pause after each frame written.
                    Thread.sleep(18);
                }
                // Reached only when the loop exits normally; an exception skips this cleanup.
                releaseResources(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns MediaPlayer's duration in milliseconds, or 0 on IOException; the player is released
     * in every case.
     */
    public static long getAudioDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return 0;
    }
}
