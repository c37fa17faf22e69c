/*
 * Routes audio through one decoder chosen by codec type, plus a resampler and a beamformer that
 * are made on first use, behind the CodecProvider calls. buildCodec must run before decode,
 * decodeFrame, getSampleRate or getTimestamp return real results; until then they give null, 0 or
 * -1. releaseAll frees only the resampler and the beamformer, so the decoder needs its own
 * releaseCodec call.
 */
package com.solvifen.swiss.jni;

import com.solvifen.swiss.jni.CodecProvider.CoderType;
import com.solvifen.swiss.jni.beamformer.Beanformer;
import com.solvifen.swiss.jni.codec.impl.AudioDecoder;
import com.solvifen.swiss.jni.codec.impl.OpusDecoder;
import com.solvifen.swiss.jni.codec.impl.QCeltDecoder;
import com.solvifen.swiss.jni.codec.impl.SbcDecoder;
import com.solvifen.swiss.jni.codec.impl.SmartQCeltDecoder;
import com.solvifen.swiss.jni.resample.Resample;
import com.solvifen.swiss.util.SdkLog;

public class NativeProvider implements CodecProvider {
    private int frameSize;
    private Resample resampler;
    private AudioDecoder codec;
    private Beanformer beamformer;
    private CoderType coderType;//当前的编码类型

    @Override
    public int decodeFrame(byte[] in, boolean isRTP) {
        return codec != null ? codec.decodeFrame(in, isRTP) : 0;
    }

    @Override
    public boolean buildCodec(CoderType type, int inputSize, int inputFrequency, int inputFormat, int outputSize, int outputFrequency, int outputFormat) {
        // An existing decoder is kept only when both the type and the input frame size match. For
        // example, asking for OPUS again with the same inputSize returns false and changes
        // nothing, while a new size closes the decoder and builds a fresh one.
        if (codec != null) {
            // 如果当前设置的codectype和帧长和之前设置一样则不做任何操作
            //如果不相同，则先释放当前的codec。然后再按照新的codec设置重新初始化并设置
            if (type == coderType && inputSize == this.frameSize) {
                return false;
            } else {
                SdkLog.info("MODIFY CODEC");
                releaseCodec();
            }
        }

        this.frameSize = inputSize;

        switch (type) {
            case QCELT:
                codec = new QCeltDecoder(outputFormat);
                break;
            case SMARTQCELT:
                codec = new SmartQCeltDecoder();
                break;
            case OPUS:
                codec = new OpusDecoder();
                break;
            case SBC:
                codec = new SbcDecoder();
                break;
            default:
                break;
        }
        // The init result is only logged, and buildCodec returns true whether or not init
        // succeeded.
        int code = 0;
        if (codec != null) {
            codec.open();
            code = codec.init(inputSize, inputFrequency, inputFormat, outputSize, outputFrequency);
        }
        this.coderType = type;
        SdkLog.info("NativeProvider","buildCodec:coderType = "+type + " initResult = "+code);
        return true;
    }

    @Override
    public byte[] resample(byte[] dataInput, int formatIn, int dataOutput, int formatOut) {
        // The resampler is built once from the first call's formats, and later calls reuse it even
        // with different arguments until releaseResampler clears it.
        if (resampler == null) {
            resampler = new Resample(formatIn, dataOutput, formatOut);
        }
        // A null input still creates the resampler but returns null.
        return dataInput == null ? null : resampler.process(dataInput, dataInput.length);
    }

    @Override
    public byte[] bypass(byte[] dataInput, int numChannelIn, int dataOutput) {
        // Returns the same array unchanged; the channel count and output arguments are not used.
        return dataInput;
    }


    @Override
    public void releaseCodec() {
        SdkLog.info("releaseCodec");
        if (codec != null) {
            codec.close();
            codec = null;
        }
    }

    @Override
    public int getSampleRate() {
        return codec != null ? codec.getSampleRate() : -1;
    }

    @Override
    public void releaseAll() {
        releaseBeamformer();
        releaseResampler();
    }

    @Override
    public void releaseBeamformer() {
        if (beamformer != null) {
            beamformer.release();
            beamformer = null;
        }
    }

    @Override
    public void releaseResampler() {
        if (resampler != null) {
            resampler.release();
            resampler = null;
        }
    }

    @Override
    public long getTimestamp() {
        return codec != null ? codec.getTimestamp() : -1;
    }

    @Override
    public byte[] decode(byte[] in) {
        return codec != null ? codec.decode(in) : null;
    }

    @Override
    public byte[] beamform(byte[] in) {
        // The beamformer is built on first use like the resampler and kept until
        // releaseBeamformer; a null input returns null after creation.
        if (beamformer == null) {
            beamformer = new Beanformer();
        }
        return in == null ? null : beamformer.process(in, in.length);
    }
}
