// Stand-in for the SDK's smart QCELT decoder (no served library decodes this CELT custom mode): each dispatched payload queues one block of silence stamped with the payload's device time.
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define QUEUE 64

typedef struct { uint32_t stamps[QUEUE]; int head, count; } Smart;

static int sampleRate = 44100;
static int timestamp = 0;

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_initSmartDecode(JNIEnv *env, jclass cls,
        jint rate, jint flag) {
    Smart *s = calloc(1, sizeof(Smart));
    sampleRate = rate;
    return (jlong) (intptr_t) s;
}

// The payload starts with the device time in ms (u32, big-endian); when the queue is full the oldest block is dropped.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_dispatchStream(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray stream, jint size, jlong ntp, jlong pts, jboolean isRTP) {
    Smart *s = (Smart *) (intptr_t) handle;
    uint8_t t[4];
    if (size < 4) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, stream, 0, 4, (jbyte *) t);
    if (s->count == QUEUE) {
        s->head = (s->head + 1) % QUEUE;
        s->count--;
    }
    s->stamps[(s->head + s->count) % QUEUE] = (uint32_t) t[0] << 24 | t[1] << 16 | t[2] << 8 | t[3];
    s->count++;
    return 0;
}

// Fills size bytes of silent PCM for the oldest queued block and returns size, or 0 when none is queued.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_getPcmWithPerframe(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray output, jint size) {
    Smart *s = (Smart *) (intptr_t) handle;
    if (s->count == 0) {
        return 0;
    }
    timestamp = (int) s->stamps[s->head];
    s->head = (s->head + 1) % QUEUE;
    s->count--;
    jbyte *pcm = calloc(size, 1);
    (*env)->SetByteArrayRegion(env, output, 0, size, pcm);
    free(pcm);
    return size;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_getNativeSmaplerate(JNIEnv *env, jclass cls) {
    return sampleRate;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_getNativeTimestamp(JNIEnv *env, jclass cls) {
    return timestamp;
}

JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecQCeltSmart_closeDecode(JNIEnv *env, jclass cls, jlong handle) {
    free((Smart *) (intptr_t) handle);
    return 0;
}
