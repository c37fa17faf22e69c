// Replacement of the SDK's noise suppression library: libspeexdsp's preprocessor denoises each channel of s16le interleaved blocks.
// link: -lspeexdsp
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex_preprocess.h>

// One block is 240 frames: 960 bytes of stereo s16le, 5 ms at 48000 Hz.
#define BLOCK_FRAMES 240

typedef struct { int channels; SpeexPreprocessState **st; } Suppressor;

// Called as (mode, sampleRate, channels); the mode picks nothing here.
JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeInit(JNIEnv *env, jobject obj,
        jint mode, jint sampleRate, jint channels) {
    Suppressor *s = malloc(sizeof(Suppressor));
    s->channels = channels;
    s->st = malloc(sizeof(SpeexPreprocessState *) * channels);
    for (int c = 0; c < channels; c++) {
        s->st[c] = speex_preprocess_state_init(BLOCK_FRAMES, sampleRate);
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeGetBlockSize(JNIEnv *env, jobject obj,
        jlong handle) {
    Suppressor *s = (Suppressor *) (intptr_t) handle;
    return BLOCK_FRAMES * s->channels * 2;
}

// Level 0 turns denoising off; otherwise the noise is suppressed by level * 150 dB (0.1 gives 15 dB).
JNIEXPORT jboolean JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeSetParameter(JNIEnv *env, jobject obj,
        jlong handle, jfloat level) {
    Suppressor *s = (Suppressor *) (intptr_t) handle;
    int denoise = level > 0;
    int suppress = (int) (-level * 150 - 0.5f);
    for (int c = 0; c < s->channels; c++) {
        speex_preprocess_ctl(s->st[c], SPEEX_PREPROCESS_SET_DENOISE, &denoise);
        if (denoise) {
            speex_preprocess_ctl(s->st[c], SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &suppress);
        }
    }
    return JNI_TRUE;
}

// Denoises the whole blocks in the first len bytes; a partial block at the end is returned as it came.
JNIEXPORT jbyteArray JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeProcess(JNIEnv *env, jobject obj,
        jlong handle, jbyteArray buffer, jint len) {
    Suppressor *s = (Suppressor *) (intptr_t) handle;
    int16_t *pcm = malloc(len + 1);
    int16_t mono[BLOCK_FRAMES];
    (*env)->GetByteArrayRegion(env, buffer, 0, len, (jbyte *) pcm);
    int blockSamples = BLOCK_FRAMES * s->channels;
    for (int b = 0; b + blockSamples <= len / 2; b += blockSamples) {
        for (int c = 0; c < s->channels; c++) {
            for (int i = 0; i < BLOCK_FRAMES; i++) {
                mono[i] = pcm[b + i * s->channels + c];
            }
            speex_preprocess_run(s->st[c], mono);
            for (int i = 0; i < BLOCK_FRAMES; i++) {
                pcm[b + i * s->channels + c] = mono[i];
            }
        }
    }
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) pcm);
    free(pcm);
    return out;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_noisesuppression_NoiseSuppression_nativeRelease(JNIEnv *env, jobject obj,
        jlong handle) {
    Suppressor *s = (Suppressor *) (intptr_t) handle;
    for (int c = 0; c < s->channels; c++) {
        speex_preprocess_state_destroy(s->st[c]);
    }
    free(s->st);
    free(s);
}
