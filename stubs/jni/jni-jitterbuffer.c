// Stand-in for the SDK's jitter buffer library: Java only allocates and frees it, so it holds the settings it is given.
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { int sampleRate, channels, frameMs, durationMs; } Jitter;

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_init(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint frameMs, jint durationMs) {
    Jitter *j = malloc(sizeof(Jitter));
    j->sampleRate = sampleRate;
    j->channels = channels;
    j->frameMs = frameMs;
    j->durationMs = durationMs;
    return (jlong) (intptr_t) j;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_buffer_JitterBuffer_delete(JNIEnv *env, jobject obj, jlong handle) {
    free((Jitter *) (intptr_t) handle);
}
