/*
 * Plays a wave resource through a streaming AudioTrack fixed at 44100 Hz, stereo, 16-bit, using
 * three threads. play() opens the resource, and startThreads launches a head watcher, a playback
 * thread and a reader that share running, pcmQueue and lock with its dataAvailable condition. The
 * reader parses the RIFF header and queues bufferSize-byte chunks of the data, pausing at 300
 * queued; the playback thread converts each chunk to shorts and writes it to the track, signalling
 * the reader at 150 or fewer. The head watcher times how long the track takes to start moving, and
 * close() stops everything and releases the track and streams.
 */
package com.solvifen.swiss.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WavePlayer {
    /**
     * Byte widths named after the wave header fields; readerTask passes the four-byte tag widths
     * to readString.
     */
    private static int riffIdSize = 4;
    private static int riffSizeFieldSize = 4;
    private static int waveIdSize = 4;
    private static int fmtIdSize = 4;
    private static int fmtSizeFieldSize = 4;
    private static int audioFormatSize = 2;
    private static int channelsSize = 4;
    private static int pcmFieldSize  = 2;
    private static int bitsFieldSize = 2;
    private static int dataIdSize = 4;
    private static int dataSizeFieldSize = 4;
    private static int reservedSizeA = 2;
    private static int reservedSizeB = 2;
    /**
     * Shared stop flag: every worker loop continues only while it is true, and stopThreads and
     * close clear it.
     */
    private boolean running = false;

    /**
     * Platform minimum buffer for the fixed format, in bytes; it is both the track's buffer and
     * the length of every queued chunk.
     */
    private int bufferSize;
    private int sampleRate = 44100;
    private AudioTrack audioTrack;
    private InputStream rawStream;
    private DataInputStream waveInput;

    private String riffTag = null;
    private long riffSize = 0;
    private String waveTag = null;
    private String fmtTag = null;
    private long fmtChunkSize = 0;
    private int audioFormat = 0;
    private int channels = 0;
    private long byteRate = 0;
    private long blockAlign = 0;
    private int bitsPerSample = 0;
    private int extraParam = 0;
    private String dataTag = null;
    private long dataSize = 0;

    private Lock lock = new ReentrantLock();
    private Condition dataAvailable = lock.newCondition();
    /**
     * Each entry is a bufferSize-byte array filled by the reader and taken once by the playback
     * thread.
     */
    private Queue<byte[]> pcmQueue = new ConcurrentLinkedQueue<>();

    private long startTime;
    private long startDelay;

    private int playbackHeadPosition;

    // 播放线程
    private Thread playbackThread = null;
    private Thread readerThread;
    private Thread headWatchThread;

    private Runnable readerTask = new Runnable() {
        @Override
        public void run() {
            // A missing RIFF, WAVE or fmt tag throws IllegalArgumentException, which ends only the
            // reader thread; running stays true, so the playback thread keeps polling an empty
            // queue until stopped.
            riffTag = readString(riffIdSize);
            if (!riffTag.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, this is not a wave file." + riffTag);
            }
            riffSize = readUInt32();
            waveTag = readString(waveIdSize);
            if (!waveTag.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, this is not a wave file.");
            }
            fmtTag = readString(fmtIdSize);
            if (!fmtTag.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, this is not a wave file.");
            }
            fmtChunkSize = readUInt32();;
            audioFormat = readUInt16();
            channels = readUInt16();
            byteRate = readUInt32();
            // Apart from dataSize, none of the parsed values are used later: the track keeps its
            // fixed format whatever the header says.
            blockAlign = readUInt32();
            bitsPerSample = readUInt16();
            extraParam = readUInt16();
            // Skips byte by byte up to the first 'd', then reads three more and requires the four
            // to spell data, which steps over any bytes before the data tag.
            do {
                dataTag = readString(1);
            } while (!dataTag.endsWith("d"));
            dataTag += readString(dataIdSize - 1);
            if (!dataTag.endsWith("data")) {
                throw new IllegalArgumentException("data miss, this is not a wave file.");
            }
            dataSize = readUInt32();

            // A local copy counts down as chunks are read, e.g. 10000 data bytes with bufferSize
            // 3528 gives reads of 3528, 3528 and 2944.
            int dataSize = (int) WavePlayer.this.dataSize;
            while(dataSize > 0 && running) {
                // With 300 chunks queued the reader blocks until the playback thread drains to 150
                // or fewer, or close() signals; running is rechecked under the lock so a stopped
                // player does not wait.
                if(WavePlayer.this.pcmQueue.size() >= 300) {
                    lock.lock();
                    try {
                        if (running) {
                            dataAvailable.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                }

                int newBufferSize = bufferSize;
                if(dataSize > bufferSize) {
                    newBufferSize = bufferSize;
                } else {
                    newBufferSize = dataSize;
                }
                // The array is always bufferSize long even when fewer bytes are read, so the last
                // chunk is padded with zeros that play as silence.
                byte[] readBytes = new byte[bufferSize];
                try {
                    int ret = waveInput.read(readBytes,0, newBufferSize);
                    // End of stream ends the reader early; an IOException is only printed and the
                    // count still goes down.
                    if(ret <= 0) {
                        break;
                    }
                    synchronized (WavePlayer.this.pcmQueue){
                        WavePlayer.this.pcmQueue.offer(readBytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dataSize -= newBufferSize;
            }
        }
    };

    private Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                // One short holds two bytes, so (bufferSize + 1) / 2 shorts cover a whole chunk,
                // odd sizes included.
                short[] buffer = new short[(bufferSize + 1) / 2];

                audioTrack.play();
                while(running) {
                    // Wakes the reader whenever the queue has drained to 150 chunks, half the 300
                    // cap, so it refills before the queue empties.
                    if(WavePlayer.this.pcmQueue.size() <= 150) {
                        lock.lock();
                        dataAvailable.signalAll();
                        lock.unlock();
                    }

                    // With nothing queued the thread sleeps 5 ms and checks again rather than
                    // blocking.
                    if (WavePlayer.this.pcmQueue.isEmpty()) {
                        Thread.sleep(5);
                        continue;
                    }

                    try {
                        byte[] buf = WavePlayer.this.pcmQueue.poll();
                        toShorts(buf, buffer);
                        // The whole short buffer is written each time; any exception ends the
                        // loop.
                        audioTrack.write(buffer, 0, buffer.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // The playback thread stops the track on exit, so a later play() can start it
                // again; close() releases it.
                audioTrack.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable headWatchTask = new Runnable() {

        @Override
        public void run() {
            while(running) {
                // Polls every 5 ms until the head leaves 0, e.g. play() at 1000 ms and first
                // movement at 1180 ms gives startDelay 180, then the thread ends.
                playbackHeadPosition = audioTrack.getPlaybackHeadPosition();

                if (playbackHeadPosition != 0) {
                    startDelay = System.currentTimeMillis() - startTime;
                    Log.e("AudioTrackManager", "startDelayTimes = " + startDelay + "; headPosition = " + playbackHeadPosition);
                    break;
                }

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public WavePlayer() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        // A track that cannot initialize is released and left null, and play() then returns at
        // once on every call.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
        }
        rawStream = null;
    }

    private int toShorts(byte[] bytes, short[] shorts) {
        // Pairs bytes little-endian into shorts, e.g. 0x34 then 0x12 gives 0x1234; an odd last
        // byte becomes a short holding just that byte, unsigned. The return value is always 0.
        for (int i = 0; ; i++) {
            if ((i * 2 + 1) > bytes.length) {
                break;
            }
            if((i * 2 + 1) == bytes.length) {
                shorts[i] = (short) (bytes[i * 2] & 0xff);
                break;
            }
            shorts[i] = (short) ((bytes[i * 2 + 1] << 8)
                    | (bytes[i * 2] & 0xff));
        }
        return 0;
    }

    private String readString(int size) {
        byte[] byteValue = new byte[size];
        try {
            // A short read throws inside the try and is only printed, so the string is built from
            // a partly filled array.
            int ret = waveInput.read(byteValue);
            if(ret != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(byteValue);
    }

    private void openRawResource2(Context context, int resId) {
        rawStream = context.getResources().openRawResource(resId);
        waveInput = new DataInputStream(rawStream);
    }

    private void stopThreads() {
        running = false;
        try {
            // Gives the playback thread 50 ms to see running false, then interrupts it;
            // playbackThread is nulled in any case, which lets startThreads build fresh threads.
            if (playbackThread != null && playbackThread.isAlive()) {
                try {
                    Thread.sleep(50);
                    playbackThread.interrupt();
                } catch (Exception e) {
                    playbackThread = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playbackThread = null;
        }
    }

    private void startThreads() {
        stopThreads();

        // Set after stopping the old threads and before starting new ones, so the new loops do not
        // exit at once.
        running = true;

        if (playbackThread == null) {
            playbackThread = new Thread(playbackTask);
            readerThread = new Thread(readerTask);
            headWatchThread = new Thread(headWatchTask);

            // Start order is head watcher, playback, then reader; until the reader queues chunks
            // the playback thread sleeps in 5 ms steps.
            headWatchThread.start();
            playbackThread.start();
            readerThread.start();
        }
    }

    /**
     * 读取一个整型大小为2的整数，小端
     */
    private int readUInt16() {
        try {
            byte[] uInt16 = new byte[2];
            int ret = waveInput.read(uInt16);
            if(ret != 2) {
                throw new IOException("no more data!!!");
            }
            // Low byte masked and high byte shifted up by 8, e.g. 0x02 then 0x00 gives 2; a failed
            // read gives 0.
            return (uInt16[0] & 0xFF) | (uInt16[1] << 8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private long readUInt32() {
        try {
            long[] uInt32 = new long[4];
            for(int i = 0; i < uInt32.length; i++) {
                // read() returns each byte as 0 to 255, or -1 at end of stream; bytes combine
                // little-endian, e.g. 0x44 0xAC 0x00 0x00 gives 0xAC44 = 44100, and a failed read
                // gives 0.
                uInt32[i] = waveInput.read();
                if(uInt32[i] == -1) {
                    throw new IOException("no more data!!!");
                }
            }
            return uInt32[0] | (uInt32[1] << 8) | (uInt32[2]<< 16) | (uInt32[3] << 24);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void close() {
        try {
            // Clears running, then wakes a reader blocked at the 300 cap so it sees running
            // false and ends.
            running = false;
            lock.lock();
            dataAvailable.signalAll();
            lock.unlock();

            stopThreads();

            try {
                if (audioTrack != null) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.stop();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                }
            } catch (IllegalStateException e) {

            }

            if (waveInput != null) {
                waveInput.close();
            }
            if (rawStream != null) {
                rawStream.close();
                rawStream = null;
            }

            // Drops any chunks still queued so a later play() starts from an empty queue.
            if(!this.pcmQueue.isEmpty()) {
                while(this.pcmQueue.size()>0) {
                    this.pcmQueue.poll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频播放开始的延时时间
     */
    public long getStartDelay() {
        return startDelay;
    }

    public int getHeadPosition() {
        return playbackHeadPosition;
    }

    public void play(Context context, int resource) {
        if (audioTrack == null) {
            return;
        }

        try {
            // close() released the track: build it again as the constructor does.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            }
            // Taken before the resource opens and the threads start, so startDelay includes that
            // setup time.
            startTime = System.currentTimeMillis();

            openRawResource2(context, resource);
            startThreads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
