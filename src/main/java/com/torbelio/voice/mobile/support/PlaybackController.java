/*
 * Plays an AAC file by reading frames on a worker thread and passing each one to an AudioWave view
 * for display. setup must be called first. playFrom stops any running playback, opens the file,
 * sizes the view and starts the loop, which seeks and then reads while the static playState stays
 * START. stop only changes that state; release and closePlayer tear down the thread, the view and
 * the reader.
 */
package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.os.SystemClock;

import com.solvifen.alaya.audio.wav.AacRandomAccessReader;
import com.solvifen.alaya.views.AudioWave;

import java.io.IOException;

public class PlaybackController {

    public enum PlayState{
        START,STOP;
    }

    private Context context;              //上下文
    private int seekPos=0;              //播放中指示已播放时间的变量
    private Thread playThread;    //线程体
    /**
     * Static, so every instance shares it, and stopping one controller ends the read loop of any
     * other.
     */
    public static PlayState playState=PlayState.STOP;     //播放状态所用变量
    private AacRandomAccessReader player;
    private int duration;
    private String filePath;
    private AudioWave waveView;
    private int sampleRate;


    public void setup(Context context, String filePath, AudioWave waveView) {
        this.context = context;
        this.waveView = waveView;
        this.filePath = filePath;
        player = new AacRandomAccessReader();
    }

    public void playFrom(int pos) {
        // A running playback is released, and its thread ended, first so the new position starts
        // on a fresh thread that alone reads the file.
        if(PlayState.START == playState) {
            // The old thread ends its run with its own release. Joining it before a new playThread
            // is assigned keeps that late call from nulling the new thread or stopping the reader
            // that thread uses.
            Thread running = playThread;
            release(false);
            if (running != null) {
                try {
                    running.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        playState = PlayState.START;
        this.seekPos = pos;
        startPlayback();
    }

    public void stop() {
        playState =PlayState.STOP;
    }

    private void startPlayback() {
        if (player == null) {
            return;
        }
        if (false == player.openFile(filePath)) {
            return;
        }
        duration = player.getChannelCount();
        sampleRate = player.getSampleRate();
        waveView.setShowTimeProgress(false);
        waveView.onSizeChanged(duration, sampleRate);
        // A thread is created only when none is held. release clears the field, so each playFrom
        // after a stop starts a fresh thread.
        if (playThread == null) {
            playThread = new Thread(playLoop);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            playThread.setPriority(Thread.NORM_PRIORITY);
            playThread.start();
        }
    }

    private Runnable playLoop = new Runnable() {
        @Override
        public void run() {
            // Positions 0 and 1 skip the seek, so playback starts at the beginning of the file.
            if (seekPos > 1) {
                player.seek(seekPos);
            }
            while (PlayState.START== playState) {
                readAndRender();
            }
            release(false);
        }
    };

    private void readAndRender() {
        try {
            final byte[] byteArray = player.readFrame();
            if (byteArray != null && byteArray.length > 0) {
                    if(null != waveView) {
                        waveView.addAudioData(byteArray);
                    }
            } else {
                // A null or empty frame waits 5 ms before the next read, so the loop doesn't spin
                // while no data is ready.
                SystemClock.sleep(5);
            }
        } catch (Exception e) {
            // A read error is printed, and the loop keeps going until playState changes.
            e.printStackTrace();
        }
    }

    /**
     * STOP is set first so the loop exits on its next check. With isClose true the reader is
     * closed; with false it is only stopped. playFrom and the end of the loop use false.
     */
    private void release(boolean isClose) {
        playState = PlayState.STOP;
        if(null != playThread) {
            playThread.interrupt();
            playThread = null;
        }
        if(waveView != null) {
            waveView.reset();
        }
        if(null != player){
            try {
                if(isClose) {
                    player.close();
                }else {
                    player.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void closePlayer() {
        release(true);
    }
}
