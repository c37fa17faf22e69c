/*
 * Converts a PCM file into an AAC file made of ADTS frames with Android's MediaCodec encoder.
 * encodeFile opens both files, builds an encoder through createAacEncoder and starts it. It then
 * loops, feeding file chunks into input buffers and draining encoded packets from output buffers
 * until the encoder flags end of stream. writeAdtsHeader puts a 7-byte header in front of each
 * packet before the packet is appended to the output file. The result goes to EncodeCallback, and
 * the finally block releases the encoder and both streams.
 */
package com.solvifen.swiss.sdk.module.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC编码器
 *
 */
public class AacEncoder {
    private static final String TAG = "a";
    private static final String AAC_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Used only to derive input timestamps; createAacEncoder configures the encoder itself for
     * 44100 Hz.
     */
    private static final long SAMPLE_RATE = 96000;

    /**
     * Runs synchronously and returns only after the end-of-stream flag comes back or an exception
     * leaves the loop. Exceptions other than IOException, such as MediaCodec runtime errors, skip
     * the callback but still run the finally block.
     */
    @TargetApi(16)
    public static void encodeFile(String pcmPath, String aacPath, EncodeCallback callback) {
        MediaCodec codec = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(pcmPath);
            outStream = new FileOutputStream(aacPath);
            inStream.available();
            inStream.skip(44);// 跳过PCM头文件

            // 创建并设置mediacodec 默认是双声道
            codec = createAacEncoder(2);
            codec.start();

            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            ByteBuffer inputBuffer;
            ByteBuffer outputBuffer;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunkPCM = new byte[4096];// 存放pcm数据：每次取 4096 长度的 PCM
            byte[] chunkAAC;// 存放aac数据
            long presentationTimeUs = 0;
            // Holds the presentation time of the last packet written. Because it starts at 0, a
            // packet stamped 0 is never written.
            long encoderOutputAvailable = 0;
            boolean inputEOS = false, outputEOS = false;
            int totalBytesRead = 0;
            int chunkPCMDataSize = 0;
            while (!outputEOS) {
                if (!inputEOS) {// 输入的循坏体
                    // Waits up to 10,000 µs for a free input buffer. A negative id means none was
                    // free, and the loop moves on to draining output.
                    int inputBufferId = codec.dequeueInputBuffer(10000); // 得到 input Buffer序号
                    if (inputBufferId >= 0) {
                        inputBuffer = inputBuffers[inputBufferId];
                        inputBuffer.clear();
                        int remaining = inputBuffer.remaining();
                        // Sizes the scratch array to the buffer's space after clear(), so one read
                        // never holds more than the buffer can take; for example, an 8192-byte
                        // buffer gets an 8192-byte array.
                        if (remaining != chunkPCM.length) {
                            chunkPCM = new byte[remaining];
                        }
                        if (!inputEOS) {
                            chunkPCMDataSize = inStream.read(chunkPCM);
                            if (chunkPCMDataSize == -1)
                                inputEOS = true;
                        }
                        // End of file is signalled by queueing an empty buffer with the
                        // end-of-stream flag. After that no more input is dequeued and the loop
                        // only drains output.
                        if (inputEOS) {// 保结束帧
                            codec.queueInputBuffer(inputBufferId, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            inputBuffer.put(chunkPCM, 0, chunkPCMDataSize); // 往 inputBuffer 放pcm数据
                            totalBytesRead += chunkPCMDataSize;
                            // 放入 inputBuffer 后通知 codec 执行编码操作
                            codec.queueInputBuffer(inputBufferId, 0, chunkPCMDataSize, presentationTimeUs, 0);
                            // Computes the timestamp for the next chunk from the bytes consumed so
                            // far, with 2 bytes per sample unit at SAMPLE_RATE. After 4096 bytes
                            // this gives 1,000,000 × 4096 / 96000 / 2 ≈ 21333 µs. The first chunk
                            // is queued with 0.
                            presentationTimeUs = (long) (1000000 * (totalBytesRead / 1.0) / SAMPLE_RATE / 2.0);
                        }
                    }
                }

                int outputBufferId = codec.dequeueOutputBuffer(info, 10000);// 得到 outputBuffer 序号
                if (outputBufferId >= 0) {
                    // Codec configuration data is released without being written, since each ADTS
                    // frame carries its own header.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputBufferId, false);
                    } else {
                        if (info.size != 0) {
                            outputBuffer = outputBuffers[outputBufferId];// 直接读out端的数据
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            // A packet is written only if its timestamp is strictly greater than
                            // the last one written.
                            if (encoderOutputAvailable < info.presentationTimeUs) {
                                encoderOutputAvailable = info.presentationTimeUs;
                                int outPacketSize = info.size + 7;
                                outputBuffer.position(info.offset);
                                outputBuffer.limit(info.offset + info.size);
                                // 7 为ADTS头部的大小
                                chunkAAC = new byte[outPacketSize];
                                // The header takes the total packet length, header included: a
                                // 100-byte payload gives outPacketSize 107.
                                writeAdtsHeader(chunkAAC, outPacketSize, 2);
                                outputBuffer.get(chunkAAC, 7, info.size);
                                outStream.write(chunkAAC, 0, chunkAAC.length);
                            }
                        }
                        codec.releaseOutputBuffer(outputBufferId, false);
                        // The loop ends once the encoder returns the end-of-stream flag that was
                        // queued on the input side.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputEOS = true;
                        }
                    }
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Buffer ids index the current array, so the cached array must be refreshed
                    // after this notice or later ids would read stale buffers.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    codec.getOutputFormat();
                }
            }
            callback.onSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onError();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError();
        } finally {
            try {
                // Frees the encoder whether the run succeeded or failed.
                if (codec != null)
                    codec.release();
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an encoder configured for AAC LC at 44100 Hz, 128 kbps and the given channel count,
     * but not yet started. The caller must call start() before dequeuing buffers. Throws
     * IOException when no encoder for the MIME type can be created.
     */
    @TargetApi(16)
    private static MediaCodec createAacEncoder(int channelNumber) throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(AAC_MIME_TYPE);
        // 设置编码参数
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AAC_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelNumber);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    /**
     * 加ADTS的头
     *
     * @param packet 要空出前7个字节，否则会搞乱数据
     */
    private static void writeAdtsHeader(byte[] packet, int packetLen, int chanCfg) {
        int adtsFrameLength = packetLen;
        int freqIdx = 4; // 44.1KHz
        int audioProfile = 2; // AAC LC
        packet[0] = (byte) 0xFF; // 11111111    = syncword
        packet[1] = (byte) 0xF9; // 1111 1 00 1 = syncword MPEG-2 layer0 protectionAbsent
        // Byte 2 packs the profile minus one into its top two bits, then the frequency index, then
        // the high bit of the channel config: (1<<6)+(4<<2)+(2>>2) = 80, which is 0x50.
        packet[2] = (byte) (((audioProfile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The 13-bit frame length is split over bytes 3 to 5. For packetLen 107: byte 3 =
        // (2<<6)+(107>>11) = 128, byte 4 = 107>>3 = 13, byte 5 = ((107&7)<<5)+0x1F = 127.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (adtsFrameLength >> 11));
        packet[4] = (byte) ((adtsFrameLength & 0x7FF) >> 3);
        packet[5] = (byte) (((adtsFrameLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Receives the outcome of encodeFile: onSuccess after end of stream, onError after a
     * FileNotFoundException or another IOException.
     */
    public interface EncodeCallback {
        void onSuccess();

        void onError();
    }
}
