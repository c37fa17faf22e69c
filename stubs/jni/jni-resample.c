// Replacement of the SDK's resampler library: streaming s16le interleaved conversion on libspeexdsp.
// link: -lspeexdsp
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex_resampler.h>

typedef struct { SpeexResamplerState *st; int inRate, outRate, channels; } Resampler;

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_resample_Resample_init(JNIEnv *env, jobject obj,
        jint inRate, jint outRate, jint channels) {
    int err;
    SpeexResamplerState *st = speex_resampler_init(channels, inRate, outRate, SPEEX_RESAMPLER_QUALITY_DEFAULT, &err);
    if (st == NULL) {
        return 0;
    }
    Resampler *r = malloc(sizeof(Resampler));
    r->st = st;
    r->inRate = inRate;
    r->outRate = outRate;
    r->channels = channels;
    return (jlong) (intptr_t) r;
}

JNIEXPORT jbyteArray JNICALL Java_com_solvifen_swiss_jni_resample_Resample_resample(JNIEnv *env, jobject obj,
        jlong handle, jbyteArray in, jint len) {
    Resampler *r = (Resampler *) (intptr_t) handle;
    spx_uint32_t inFrames = len / (2 * r->channels);
    spx_uint32_t outFrames = (spx_uint32_t) ((int64_t) inFrames * r->outRate / r->inRate) + 2;
    int16_t *src = malloc((size_t) inFrames * r->channels * 2 + 2);
    int16_t *dst = malloc((size_t) outFrames * r->channels * 2);
    (*env)->GetByteArrayRegion(env, in, 0, inFrames * r->channels * 2, (jbyte *) src);
    speex_resampler_process_interleaved_int(r->st, src, &inFrames, dst, &outFrames);
    jbyteArray out = (*env)->NewByteArray(env, outFrames * r->channels * 2);
    (*env)->SetByteArrayRegion(env, out, 0, outFrames * r->channels * 2, (jbyte *) dst);
    free(src);
    free(dst);
    return out;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_resample_Resample_close(JNIEnv *env, jobject obj, jlong handle) {
    Resampler *r = (Resampler *) (intptr_t) handle;
    speex_resampler_destroy(r->st);
    free(r);
}
