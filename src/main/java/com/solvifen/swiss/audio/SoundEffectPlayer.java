/*
 * Plays one or more raw sound resources through a SoundPool in order, with an optional sleep
 * between them. Every constructor ends in initialize, which sizes the pool to the number of
 * entries, queues each resource for loading and registers a listener that sets loaded and wakes
 * waiters on lock. start() runs on a new thread that blocks on lock until loaded is true and then
 * plays each sound in turn.
 */
package com.solvifen.swiss.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffectPlayer {
    private SoundPool soundPool;//声明一个SoundPool
    /**
     * After loading, holds the sound IDs returned by soundPool.load, not the resource IDs passed
     * in.
     */
    private int[] streamIds;

    private boolean loaded = false;
    private Object lock = new Object();
    private long interval = 0;

    /**
     * for just one sound
     */
    public SoundEffectPlayer(Context context, int streamId) {
        this(context, new int[] {streamId}, 0);
    }

    /**
     * repeat a same sound with interval
     */
    public SoundEffectPlayer(Context context, int streamId, int repeat, long interval) {
        // The same resource is repeated repeat times, e.g. repeat 3 with interval 200 plays it
        // three times with a 200 ms sleep after each one.
        int[] streamIds = new int[repeat];
        for (int i = 0; i < repeat; i++) {
            streamIds[i] = streamId;
        }
        initialize(context, streamIds, interval);
    }

    public SoundEffectPlayer(Context context, int[] streamIds, long interval) {
        initialize(context, streamIds, interval);
    }

    private void loadSounds(Context context, int[] streamIds) {
        if(streamIds != null && streamIds.length > 0) {
            int count = streamIds.length;
            this.streamIds = new int[count];
            for(int i = 0; i < count; i++) {
                this.streamIds[i] = soundPool.load(context, streamIds[i], 1);
            }
        }
    }

    private void initialize(Context context, int[] streamIds, long interval) {
        this.interval = interval;

        soundPool = new SoundPool(streamIds.length,AudioManager.STREAM_MUSIC,0);//第一个参数：同时播放数量；第二个参数：音频流类型；第三个参数：采样质量
        loaded = false;
        loadSounds(context, streamIds);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Any completion callback sets loaded, whatever its sampleId or status, and
                // notifyAll wakes every thread waiting in start().
                loaded = true;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
    }

    public void release() {
        if(null != soundPool) {
            soundPool.release();
        }
    }

    public void start() {
        if(null == soundPool || null == streamIds) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    while (!loaded) {
                        try {
                            // An interrupt here is only printed and the loop waits again, so only
                            // loaded ends the wait.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(loaded) {
                    try {
                        for (int streamId : streamIds) {
                            // Priority 1, loop 0 so each sound plays once, and rate 1 for normal
                            // speed; the sleep follows every sound, the last one included.
                            soundPool.play(streamId, 15, 15, 1, 0, 1);//播放音乐
                            if (interval > 0) {
                                Thread.sleep(interval);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }
}
