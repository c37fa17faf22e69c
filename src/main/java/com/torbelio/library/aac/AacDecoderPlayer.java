/*
 * Plays the audio track of a file. A PlayerThread decodes it with MediaExtractor and MediaCodec,
 * writes each PCM output chunk to a streaming AudioTrack, passes the same bytes to an AudioWave
 * view, and reports elapsed milliseconds and the end of each decode pass to an EncoderListener.
 * start launches the thread. stop and release clear the shared isRunning flag that the decode
 * loops poll, and release also posts a delayed teardown of the codec, track and extractor. When
 * the decoder reports its real output format, applyOutputFormat rebuilds the track and resizes the
 * view. The thread and the caller share the codec, extractor, track and format fields.
 */
package com.torbelio.library.aac;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.torbelio.library.util.VideoThumbnailLoader;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.views.AudioWave;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacDecoderPlayer {
    private static final String TAG = "AacDecoderPlayer";

    /**
     * The starting values for the track and for the timestamp maths. applyOutputFormat replaces
     * them with the decoder's values.
     */
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int channelCount = 2;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack audioTrack;
    private AudioWave waveView;
    private String path;

    private PlayerThread playerThread;
    private boolean isRunning = false;
    private MediaCodec codec;
    private MediaExtractor extractor;
    /**
     * Receives onTimestamp for each decoded chunk and onPassEnded at the end of each pass.
     */
    private EncoderListener progressListener;
    /**
     * The media length in milliseconds, read once when the object is built.
     */
    private long duration = 0;
    /**
     * A position in milliseconds, set by seekToPercent and read by getProgressPercent.
     */
    private long playPosition = 0;

    public AacDecoderPlayer(String path, AudioWave waveView) {
        this.path = path;
        this.waveView = waveView;
        this.duration = VideoThumbnailLoader.getVideoDurationMs(path);
    }

    public long getDuration() {
        return duration;
    }

    public void setProgressListener(EncoderListener progressListener) {
        this.progressListener = progressListener;
    }

    public int getProgressPercent() {
        // Guards against dividing by zero when the duration is unknown or zero.
        if (duration <= 0) {
            return 0;
        }
        // For example, a position of 30000 ms in a 120000 ms file gives 25.
        return (int) (playPosition * 100 / duration);
    }

    public void seekToPercent(int percent) {
        // The multiplication is done in long because duration is long. For example, 50 percent of
        // 120000 ms gives 60000.
        playPosition = (percent * duration) / 100;
    }

    /**
     * Each call starts a new thread, because a Java Thread can only be started once.
     */
    public void start() {
        Logger.debug(TAG, "start");
        isRunning = true;
        playerThread = new PlayerThread();
        playerThread.start();
    }

    /**
     * Only clears the flag. The thread finishes its current pass, then onPlaybackFinished stops
     * and releases the codec and track.
     */
    public void stop() {
        Logger.debug(TAG, "stop");
        isRunning = false;
    }

    /**
     * Clears the flag at once and tears down the thread, codec, track and extractor 500 ms later
     * on the handler from ApiUtil.getHandler.
     */
    public void release() {
        Logger.debug(TAG, "release");
        isRunning = false;
        ApiUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerThread != null) {
                    playerThread.interrupt();
                    playerThread = null;
                }

                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                }
            }
        }, 500);
    }
    private class PlayerThread extends Thread {
        @Override
        public void run() {
            super.run();
            // A failed preparation clears the flag, so the loop is skipped and onPlaybackFinished
            // runs next.
            if (!prepareDecoder()) {
                isRunning = false;
                Log.d(TAG, "音频解码器初始化失败");
            }
            // The track is built at the top of prepareDecoder, before any step that can fail, so
            // it exists here even after a failed preparation.
            audioTrack.play();
            while (isRunning) {
                decodeAndPlay();
            }
            if (isRunning) {
                playPosition = 0;
            }
            onPlaybackFinished();
        }

        /**
         * 选择到音频轨道index
         */
        public boolean prepareDecoder() {
            // Sets up the wave view for channelCount channels at sampleRate before any samples
            // arrive.
            if (waveView != null) {
                waveView.setShowTimeProgress(false);
                waveView.onSizeChanged(channelCount, sampleRate);
            }

            // The track uses the sampleRate, channelConfig and 16-bit PCM fields, with the minimum
            // buffer size for those settings. applyOutputFormat builds it again for the decoder's.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
            audioTrack.play();

            try {
                //选择到音频轨道index
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
                MediaFormat mediaFormat = null;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                    // Only the first track whose MIME type starts with audio/ is selected.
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
                // No surface is passed, so decoded output comes back as ByteBuffers of PCM.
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

        public void decodeAndPlay() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The check is strictly greater than Lollipop, so API 21 itself takes the array-based
            // branch further down.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // bytes decoded during this pass, used for the reported timestamp
                long decodedBytes = 0;
                boolean outputDone = false;
                boolean inputDone = false;
                try {
                    while (isRunning && (!outputDone || !inputDone)) {
                        if (!inputDone) {
                            // A timeout of 0 returns a negative index at once when no input buffer
                            // is free, and the loop simply tries again.
                            int inputBufferIndex = codec.dequeueInputBuffer(0);
                            if (inputBufferIndex >= 0) {
                                int size = 0;
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                                if (inputBuffer != null) {   //解码
                                    // A negative size at the end of the track leads to the
                                    // end-of-stream branch below.
                                    size = extractor.readSampleData(inputBuffer, 0);
                                }
                                if (size > 0) {
                                    long pts = extractor.getSampleTime();
                                    codec.queueInputBuffer(inputBufferIndex, 0, size, pts, 0);
                                    extractor.advance();
                                } else {
                                    Log.e(TAG, "saw input EOS.");
                                    inputDone = true;
                                    // An empty buffer flagged end-of-stream marks the end of
                                    // input, and the EOS flag later shows up on an output buffer.
                                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            }
                        }
                        final int decoderStatus = codec.dequeueOutputBuffer(info, 0);
                        // No output ready yet only means the loop polls again. It ends at the
                        // output buffer flagged EOS.
                        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            Log.e(TAG, "again_later");
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            final MediaFormat format = codec.getOutputFormat();
                            Log.i("TAG", "output format has changed to " + format);
                            // The real rate and channel count are known only at this point, so the
                            // track and view are matched to them here.
                            applyOutputFormat(format);
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.i("TAG", "output buffers have changed.");
                        } else if (decoderStatus < 0) {
                            // unexpected status
                        } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Config buffers hold codec setup data, not PCM, so they are returned
                            // without being played or drawn.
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
                                // The count starts at 0 on each pass, so the reported timestamps
                                // restart whenever decodeAndPlay runs again.
                                decodedBytes += chunk.length;

                                if (waveView != null) {
                                    waveView.addAudioData(chunk);
                                }
                                if (progressListener != null) {
                                    // Converts bytes to ms at 2 bytes per sample and channel. For
                                    // example, 176400 stereo bytes at 44100 Hz give 1000 * 176400 /
                                    // 4 / 44100 = 1000 ms, and multiplying first in long keeps the
                                    // precision.
                                    progressListener.onTimestamp(1000 * decodedBytes / (2 * channelCount) / sampleRate);
                                }
                                // In MODE_STREAM this write blocks until the data is queued, which
                                // keeps the decode loop at playback speed.
                                audioTrack.write(chunk, 0, info.size);
                            }

                            // Returns the buffer to the codec. Without it the codec would run out
                            // of output buffers.
                            codec.releaseOutputBuffer(decoderStatus, false);

                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // when EOS come.
                                Log.e(TAG, "end_of_stream");
                                outputDone = true;
                            }

                        }
                    }

                    // The pass is over, so the thread loop exits after this call.
                    isRunning = false;
                } finally {
                    // The extractor is released at the end of each pass, whether the pass ended
                    // normally or with an exception.
                    if (extractor != null) {
                        extractor.release();
                    }
                }
            } else {
                byte[] chunk;
                int bufferRead;
                int index;
                // Before API 21 buffers are reached through these arrays by index. The output
                // array must be fetched again when the codec reports a change.
                ByteBuffer[] audioInputBuffers = codec.getInputBuffers();
                ByteBuffer[] audioOutputBuffers = codec.getOutputBuffers();
                try {
                    boolean sawInputEOS = false;
                    boolean sawOutputEOS = false;
                    long decodedBytes = 0;
                    //start decode loop
                    while (isRunning && (!sawOutputEOS || !sawInputEOS)) {
                        //get input buffer index
                        if (!sawInputEOS) {
                            index = codec.dequeueInputBuffer(0);
                            if (index >= 0) {
                                int size = 0;
                                //fill inputBuffers[inputBufferIndex] with valid data
                                ByteBuffer inputBuffer = audioInputBuffers[index];
                                if (inputBuffer != null) {
                                    // A read failure leaves size at 0, which the next step treats
                                    // as end of input.
                                    try {
                                        size = extractor.readSampleData(inputBuffer, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (size <= 0) {
                                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    sawInputEOS = true;
                                } else {
                                    long pts = extractor.getSampleTime();
                                    codec.queueInputBuffer(index, 0, size, pts, 0);
                                    extractor.advance();
                                }
                            }
                        }
                        index = codec.dequeueOutputBuffer(info, 0);
                        if (index >= 0) {
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                Log.i("TAG", "audio encoder: codec config buffer");
                                codec.releaseOutputBuffer(index, false);
                                // continue returns the config buffer and skips the EOS check for
                                // it.
                                continue;
                            }

                            if (info.size != 0) {

                                //转换成byte[]格式
                                {
                                    ByteBuffer buffer = audioOutputBuffers[index];
                                    buffer.position(info.offset);
                                    buffer.limit(info.offset + info.size);
                                    chunk = new byte[info.size];
                                    buffer.get(chunk); // Read the ByteBuffer into the byte array
                                }
                                bufferRead = chunk.length;
                                // Feeds the same timestamp formula as the newer branch, which is
                                // worked through above.
                                decodedBytes += bufferRead;

                                audioTrack.write(chunk, 0, bufferRead);// 往track中写数据
                                if (waveView != null) {
                                    waveView.addAudioData(chunk);
                                }
                                if (progressListener != null) {
                                    progressListener.onTimestamp(1000 * decodedBytes / (2 * channelCount) / sampleRate);
                                }
                            }

                            codec.releaseOutputBuffer(index, false);
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                sawOutputEOS = true;
                                Log.i(TAG, "END_OF_STREAM");
                            }
                        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // Indexes into the old array would be stale after this status, so the
                            // array is fetched again.
                            audioOutputBuffers = codec.getOutputBuffers();
                            Log.i("TAG", "output buffers have changed.");
                        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat oformat = codec.getOutputFormat();
                            Log.i("TAG", "output format has changed to " + oformat);
                            // Rebuilds the track at the decoder's rate and channel count, as in
                            // the newer branch.
                            applyOutputFormat(oformat);
                        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            Log.e(TAG, "again_later");
                            // The loop polls again until the output buffer flagged EOS.
                        }
                    }
                    isRunning = false;
                } finally {
                    if (extractor != null) {
                        extractor.release();
                    }
                }
            }
            // Both branches clear isRunning at the end of their loops, so the listener learns the
            // result after the flag is already down.
            if (progressListener != null) {
                progressListener.onPassEnded(!isRunning);
            }
        }
    }

    /**
     * The track is built again at the decoder's output rate and channel count when they differ from
     * its own, and the wave view and timestamps follow them.
     */
    private void applyOutputFormat(MediaFormat format) {
        // Runs on the player thread. For example, a mono 22050 Hz output sets the track to mono
        // and makes each second equal 2 * 1 * 22050 bytes in the timestamp formula.
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // An unchanged format keeps the current track, so playback is not interrupted.
        if (rate == sampleRate && channels == channelCount) {
            return;
        }
        sampleRate = rate;
        channelCount = channels;
        channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The old track is released before the new one is built, so only one holds the audio
        // output at a time.
        audioTrack.release();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat), AudioTrack.MODE_STREAM);
        audioTrack.play();
        if (waveView != null) {
            // The view is resized to the new channel count and rate so that later chunks are drawn
            // at the right scale.
            waveView.onSizeChanged(channelCount, sampleRate);
        }
    }

    /**
     * Stops and releases the codec and track, so a later start() builds new ones. The wave view is
     * reset so the next playback starts empty.
     */
    private void onPlaybackFinished() {
        // Runs on the player thread after its loop ends. Codec and track are set to null, so
        // release() skips them later.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (waveView != null) {
            waveView.reset();
        }
    }

}
