// Replacement of the app's native AAC coder: encodes AAC-LC (ADTS or raw) with libvo-aacenc and decodes ADTS frames with libfaad.
// link: -lvo-aacenc -lfaad
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <vo-aacenc/voAAC.h>
#include <vo-aacenc/cmnMemory.h>
#include <neaacdec.h>

typedef struct { VO_AUDIO_CODECAPI api; VO_HANDLE handle; int adts; } Encoder;
typedef struct { NeAACDecHandle handle; int ready; } Decoder;

// Debian's libvo-aacenc takes no NULL init data: it is handed its own memory functions.
static VO_MEM_OPERATOR memory = { cmnMemAlloc, cmnMemFree, cmnMemSet, cmnMemCopy, cmnMemCheck, cmnMemCompare, cmnMemMove };
static VO_CODEC_INIT_USERDATA userData = { VO_IMF_USERMEMOPERATOR, &memory };

static jlong getHandle(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetLongField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "J"));
}

static void setHandle(JNIEnv *env, jobject obj, const char *name, jlong value) {
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "J"), value);
}

JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_initAACDecoder(JNIEnv *env, jobject obj) {
    Decoder *d = malloc(sizeof(Decoder));
    d->handle = NeAACDecOpen();
    d->ready = 0;
    NeAACDecConfigurationPtr config = NeAACDecGetCurrentConfiguration(d->handle);
    config->outputFormat = FAAD_FMT_16BIT;
    NeAACDecSetConfiguration(d->handle, config);
    setHandle(env, obj, "decoderHandle", (jlong) (intptr_t) d);
    return 1;
}

// The first frame sets the decoder up from its ADTS header. out is filled with the frame's
// s16le interleaved PCM followed by silence; the PCM byte count is returned.
JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_decoder(JNIEnv *env, jobject obj,
        jbyteArray in, jint inLen, jbyteArray out, jint outLen) {
    Decoder *d = (Decoder *) (intptr_t) getHandle(env, obj, "decoderHandle");
    if (d == NULL) {
        return -1;
    }
    unsigned char *src = malloc(inLen + 1);
    (*env)->GetByteArrayRegion(env, in, 0, inLen, (jbyte *) src);
    int result = -1;
    if (!d->ready) {
        unsigned long rate;
        unsigned char channels;
        d->ready = NeAACDecInit(d->handle, src, inLen, &rate, &channels) >= 0;
    }
    if (d->ready) {
        NeAACDecFrameInfo info;
        void *pcm = NeAACDecDecode(d->handle, &info, src, inLen);
        if (info.error == 0) {
            result = info.samples * 2 < (unsigned long) outLen ? (int) info.samples * 2 : outLen;
            jbyte *buf = calloc(outLen, 1);
            memcpy(buf, pcm, result);
            (*env)->SetByteArrayRegion(env, out, 0, outLen, buf);
            free(buf);
        }
    }
    free(src);
    return result;
}

JNIEXPORT void JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_decoderExit(JNIEnv *env, jobject obj) {
    Decoder *d = (Decoder *) (intptr_t) getHandle(env, obj, "decoderHandle");
    if (d != NULL) {
        NeAACDecClose(d->handle);
        free(d);
        setHandle(env, obj, "decoderHandle", 0);
    }
}

// transportType 2 (ADTS) writes an ADTS header on each frame, 0 writes raw frames; other types are refused.
JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_initAACEncoder(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint bitRate, jint transportType, jobject param) {
    if (transportType != 0 && transportType != 2) {
        return -1;
    }
    Encoder *e = malloc(sizeof(Encoder));
    voGetAACEncAPI(&e->api);
    AACENC_PARAM p = { sampleRate, bitRate, (short) channels, transportType == 2 };
    if (e->api.Init(&e->handle, VO_AUDIO_CodingAAC, &userData) != VO_ERR_NONE) {
        free(e);
        return -1;
    }
    if (e->api.SetParam(e->handle, VO_PID_AAC_ENCPARAM, &p) != VO_ERR_NONE) {
        e->api.Uninit(e->handle);
        free(e);
        return -1;
    }
    e->adts = p.adtsUsed;
    setHandle(env, obj, "encoderHandle", (jlong) (intptr_t) e);
    jclass cls = (*env)->GetObjectClass(env, param);
    (*env)->SetIntField(env, param, (*env)->GetFieldID(env, cls, "maxInputByteLen", "I"), 1024 * channels * 2);
    (*env)->SetIntField(env, param, (*env)->GetFieldID(env, cls, "maxOutputByteLen", "I"), 768 * channels);
    return 1;
}

// Encodes one frame of 1024 samples per channel; returns the encoded byte count, or 0 when none came out.
JNIEXPORT jint JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_encoder(JNIEnv *env, jobject obj,
        jbyteArray in, jint inLen, jbyteArray out, jint outLen) {
    Encoder *e = (Encoder *) (intptr_t) getHandle(env, obj, "encoderHandle");
    if (e == NULL) {
        return -1;
    }
    unsigned char *src = malloc(inLen + 1);
    unsigned char *dst = malloc(outLen);
    (*env)->GetByteArrayRegion(env, in, 0, inLen, (jbyte *) src);
    VO_CODECBUFFER input = { src, inLen, 0 };
    VO_CODECBUFFER output = { dst, outLen, 0 };
    VO_AUDIO_OUTPUTINFO info;
    int result = 0;
    e->api.SetInputData(e->handle, &input);
    if (e->api.GetOutputData(e->handle, &output, &info) == VO_ERR_NONE) {
        result = output.Length;
        if (e->adts && result > 1) {
            dst[1] &= ~0x08; // libvo-aacenc marks its ADTS headers MPEG-2 (FF F9); the readers take MPEG-4 (FF F1)
        }
        (*env)->SetByteArrayRegion(env, out, 0, result, (jbyte *) dst);
    }
    free(src);
    free(dst);
    return result;
}

JNIEXPORT void JNICALL Java_com_solvifen_alaya_audio_coder_FdkAacCoder_encoderExit(JNIEnv *env, jobject obj) {
    Encoder *e = (Encoder *) (intptr_t) getHandle(env, obj, "encoderHandle");
    if (e != NULL) {
        e->api.Uninit(e->handle);
        free(e);
        setHandle(env, obj, "encoderHandle", 0);
    }
}
