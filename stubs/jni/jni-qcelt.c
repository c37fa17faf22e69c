// Stand-in for the SDK's QCELT decoder (no served library decodes this CELT custom mode): each frame decodes to silence of the frame's PCM length.
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { int channels, frameSamples; } QCelt;

static int sampleRate = 44100;

// Called as (sampleRate, channels, samples per frame, bitrate).
JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_initDecode(JNIEnv *env, jclass cls,
        jint rate, jint channels, jint frameSamples, jint bitrate) {
    QCelt *q = malloc(sizeof(QCelt));
    q->channels = channels;
    q->frameSamples = frameSamples;
    sampleRate = rate;
    return (jlong) (intptr_t) q;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_getSampleRate(JNIEnv *env, jclass cls) {
    return sampleRate;
}

// Writes one frame of silent s16le interleaved PCM (512 stereo samples: 2048 bytes) and returns its byte count.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_decode(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray in, jint inLen, jbyteArray out) {
    QCelt *q = (QCelt *) (intptr_t) handle;
    int len = q->frameSamples * q->channels * 2;
    if (len > (*env)->GetArrayLength(env, out)) {
        return -1;
    }
    jbyte *pcm = calloc(len, 1);
    (*env)->SetByteArrayRegion(env, out, 0, len, pcm);
    free(pcm);
    return len;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCelt_closeDecode(JNIEnv *env, jclass cls, jlong handle) {
    free((QCelt *) (intptr_t) handle);
}
