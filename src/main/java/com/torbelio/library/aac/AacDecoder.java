/*
 * Decodes the audio track of a media file on a background thread with MediaExtractor and
 * MediaCodec, and reduces each decoded PCM output chunk to one left and one right peak value
 * between 0 and 1. One shared instance holds the codec, extractor, peak buffers and running flag.
 * startDecoding resets them and starts a DecodeThread, which runs prepareDecoder, loops
 * decodeFrames while the flag is set, then calls onDecodeComplete to release the codec and hand
 * the peaks to the callback. A callback set after completion gets the peaks at once in
 * setCallback, and in both cases it is dropped after one delivery.
 */
package com.torbelio.library.aac;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.solvifen.swiss.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class AacDecoder {
    private static final String TAG = "AacDecoder";
    /**
     * The lazily created instance that getInstance returns to every caller.
     */
    private static AacDecoder instance;
    /**
     * Gets the peaks once and is then set to null, in onDecodeComplete or in setCallback.
     */
    private Callback callback;

    /**
     * The path of the last request, which startDecoding compares against to skip repeats.
     */
    private String path = "";
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * One float per decoded output chunk, written by processPcmChunk and read back through
     * getLeftPeaks.
     */
    private FloatBuffer leftPeaks;
    private FloatBuffer rightPeaks;

    /**
     * The flag that both the thread loop and the decodeFrames loop poll. It is cleared by stop, by
     * startDecoding, by a failed prepareDecoder and at the end of a full pass.
     */
    private boolean isRunning = false;
    private DecodeThread decodeThread;
    private MediaCodec codec;
    private MediaExtractor extractor;
    /**
     * Each peak buffer holds capacity * 2 = 38400 floats at first. One float is put per output
     * chunk, and processPcmChunk doubles both buffers when they are full.
     */
    private int capacity = 300 * 64;

    /**
     * Set at the end of onDecodeComplete so that a callback arriving later is served at once.
     * startDecoding clears it.
     */
    private boolean decodeComplete = false;


    public static AacDecoder getInstance() {
        if (instance == null) {
            synchronized (AacDecoder.class) {
                instance = new AacDecoder();
            }
        }
        return instance;
    }

    private AacDecoder() {
        allocateBuffers();
    }

    /**
     * Both buffers get capacity * 2 floats, and their positions start at 0.
     */
    private synchronized AacDecoder allocateBuffers() {
        leftPeaks = FloatBuffer.allocate(capacity * 2);
        rightPeaks = FloatBuffer.allocate(capacity * 2);
        return this;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // The decode has already finished, so the peaks are delivered here instead of on the
        // decode thread.
        if (decodeComplete && this.callback != null) {
            this.callback.onPeaksReady(getLeftPeaks(), getRightPeaks());
            this.callback = null;
        }
    }

    public float[] getLeftPeaks() {
        // flip sets the limit to the number of floats written and the position to 0. sampleCount
        // matches that number, so the copy fills the array exactly. For example, after 3 chunks
        // the limit is 3 and a 3-float array comes back.
        leftPeaks.flip();
        float[] data = new float[sampleCount];
        leftPeaks.get(data);
        return data;
    }

    public float[] getRightPeaks() {
        rightPeaks.flip();
        float[] data = new float[sampleCount];
        rightPeaks.get(data);
        return data;
    }

    /**
     * A request for the same path as the last one is ignored, even while that decode is still
     * running. A decode of another path still running is stopped and waited for first, so it no
     * longer shares the codec, extractor and peak buffers.
     */
    public void startDecoding(String path) {
        // The comparison uses equals, so a null argument never matches and always starts a new
        // decode.
        if (this.path != null && this.path.equals(path)) {
            return;
        }
        // Clearing the flag first lets the old thread's loops exit, so the join below can return.
        isRunning = false;
        // The join is skipped when the call comes from the decode thread itself, because a thread
        // joining itself waits forever.
        if (decodeThread != null && decodeThread != Thread.currentThread()) {
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        // clear sets the positions back to 0, and sampleCount is reset along with them, so both
        // peak arrays start empty.
        leftPeaks.clear();
        rightPeaks.clear();
        sampleCount = 0;
        Logger.debug(TAG, "start");
        this.path = path;
        decodeComplete = false;
        isRunning = true;
        // A new thread is made each time, because a Java Thread can only be started once.
        decodeThread = new DecodeThread();
        decodeThread.start();
        // Read by onDecodeComplete to log how long the decode took.
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        Logger.debug(TAG, "stop");
        isRunning = false;
    }

    /**
     * Runs on the decode thread once its loop has ended, including after a failed prepareDecoder,
     * in which case the callback receives the peaks written so far.
     */
    private void onDecodeComplete() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (callback != null) {
            callback.onPeaksReady(getLeftPeaks(), getRightPeaks());
            callback = null;
        }
        decodeComplete = true;
        Logger.debug(TAG, "decodeComplete dt = " + (System.currentTimeMillis() - startTime));
    }

    private class DecodeThread extends Thread {
        @Override
        public void run() {
            super.run();
            // A failed preparation clears the flag, so the loop below is skipped and
            // onDecodeComplete runs directly.
            if (!prepareDecoder()) {
                isRunning = false;
                Log.d(TAG, "音频解码器初始化失败");
            }

            // decodeFrames drains the whole stream in one call and clears the flag when it is
            // done, so this loop usually runs once. Below Lollipop decodeFrames does no work, and
            // only stop or a new startDecoding ends the loop.
            while (isRunning) {
                decodeFrames();
            }
            onDecodeComplete();
        }

        /**
         * 选择到音频轨道index
         */
        public boolean prepareDecoder() {
            try {
                //选择到音频轨道index
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
                MediaFormat mediaFormat = null;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                    // Only the first track whose MIME type starts with audio/ is selected, and the
                    // rest are ignored.
                    if (mime.startsWith("audio/")) {
                        mediaFormat = trackFormat;
                        extractor.selectTrack(i);
                        break;
                    }
                }

                if (mediaFormat == null) {
                    return false;
                }
                //类型
                codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
                // No surface, crypto or flags are passed, so output arrives in ByteBuffers that
                // can be read as PCM.
                codec.configure(mediaFormat, null, null, 0);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (codec == null) {
                return false;
            }
            codec.start();
            return true;
        }

        public void decodeFrames() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // getInputBuffer and getOutputBuffer by index need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean outputDone = false;
                boolean inputDone = false;
                try {
                    // One call drains the whole stream. Both dequeues use a 0 timeout, so the loop
                    // polls until the output buffer flagged EOS, or until stop.
                    while (isRunning && (!outputDone || !inputDone)) {
                        if (!inputDone) {
                            int inputBufferIndex = codec.dequeueInputBuffer(0);
                            if (inputBufferIndex >= 0) {
                                int size = 0;
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                                if (inputBuffer != null) {   //解码
                                    // readSampleData returns a negative size at the end of the
                                    // track, which sends the code to the end-of-stream branch.
                                    size = extractor.readSampleData(inputBuffer, 0);
                                }
                                if (size > 0) {
                                    long pts = extractor.getSampleTime();
                                    codec.queueInputBuffer(inputBufferIndex, 0, size, pts, 0);
                                    extractor.advance();
                                } else {
                                    Log.e(TAG, "saw input EOS.");
                                    inputDone = true;
                                    // An empty input buffer flagged end-of-stream tells the codec
                                    // that no input follows, and the EOS flag later shows up on an
                                    // output buffer.
                                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            }
                        }
                        final int decoderStatus = codec.dequeueOutputBuffer(info, 0);
                        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // No output ready yet: the loop polls again.
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            final MediaFormat format = codec.getOutputFormat();
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // nothing to do, buffers are fetched by index
                        } else if (decoderStatus < 0) {
                            // unexpected status
                        } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Config buffers hold codec setup data, not PCM, so they are returned
                            // without making a peak.
                            Log.i("TAG", "audio encoder: codec config buffer");
                            codec.releaseOutputBuffer(decoderStatus, false);
                        } else {
                            if (info.size != 0) {
                                final ByteBuffer decodedData = codec.getOutputBuffer(decoderStatus);

                                //转换成byte[]格式
                                byte[] chunk;
                                {
                                    // Position and limit frame exactly the valid bytes that info
                                    // reports.
                                    decodedData.position(info.offset);
                                    decodedData.limit(info.offset + info.size);
                                    chunk = new byte[info.size];
                                    decodedData.get(chunk); // Read the ByteBuffer into the byte array
                                }
                                processPcmChunk(chunk);
                            }

                            // Every output buffer goes back to the codec. Without this the codec
                            // would run out of output buffers and stall.
                            codec.releaseOutputBuffer(decoderStatus, false);

                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // when EOS come.
                                outputDone = true;
                            }

                        }
                    }

                    // The pass is finished, so the thread loop exits after this call.
                    isRunning = false;
                } finally {
                    if (extractor != null) {
                        extractor.release();
                    }
                }
            }
        }
    }

    /**
     * The number of peaks written since the last startDecoding, which sets the length of the
     * arrays the getters return.
     */
    int sampleCount = 0;
    long startTime = 0;

    /**
     * Runs on the decode thread once per output chunk. It reads the bytes as interleaved 16-bit
     * little-endian stereo, 4 bytes per frame. For example, a 4096-byte chunk gives count = 4096 /
     * 2 / 2 = 1024 frames.
     */
    private synchronized void processPcmChunk(byte[] samples) {
        if (samples == null) return;
        // Only the left buffer is checked, because both buffers receive one put per chunk and fill
        // at the same time.
        if (!leftPeaks.hasRemaining()) {
            // A long stream doubles both buffers, keeping the peaks written so far.
            capacity *= 2;
            // flip before put copies only the written part. For example, a full buffer of 38400
            // floats moves into a new one of 76800 and keeps its position at 38400.
            leftPeaks.flip();
            rightPeaks.flip();
            leftPeaks = FloatBuffer.allocate(capacity * 2).put(leftPeaks);
            rightPeaks = FloatBuffer.allocate(capacity * 2).put(rightPeaks);
        }
        short maxLeft = 0, maxRight = 0;
        int count = samples.length / 2 / 2;
        for(int i = 0; i < count; i++){
            // The low byte is combined with the high byte shifted left by 8, and the cast to short
            // restores the sign. Bytes 0x00 and 0x80 give -32768.
            short left = (short)((samples[i * 4] & 0xff) | (samples[1 + i * 4] & 0xff) << 8);
            short right = (short)((samples[2 + i * 4] & 0xff) | (samples[3 + i * 4] & 0xff) << 8);
            // Only positive maxima are tracked from a start of 0, so a chunk with no positive
            // samples gives a peak of 0.
            if (left > maxLeft) maxLeft = left;
            if (right > maxRight) maxRight = right;
        }

        // Dividing by 32768 maps the peak onto 0 to 1, so 16384 becomes 0.5.
        leftPeaks.put(Math.abs(maxLeft) / 32768.0F);
        rightPeaks.put(Math.abs(maxRight) / 32768.0F);
        sampleCount++;
    }

    /**
     * Called on the decode thread from onDecodeComplete, or on the caller's thread from
     * setCallback.
     */
    public interface Callback {
        public void onPeaksReady(float[] leftPeaks, float[] rightPeaks);
    }
}
