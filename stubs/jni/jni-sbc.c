// Replacement of the SDK's SBC decoder library on libsbc: decodes every SBC frame in the input to s16le interleaved PCM.
// link: -lsbc
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sbc/sbc.h>

static jfieldID handleField(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "handle", "J");
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcInit(JNIEnv *env, jobject obj, jint flags) {
    sbc_t *sbc = malloc(sizeof(sbc_t));
    sbc_init(sbc, flags);
    sbc->endian = SBC_LE;
    (*env)->SetLongField(env, obj, handleField(env, obj), (jlong) (intptr_t) sbc);
}

// Returns the PCM byte count; frames stop at the first one that does not parse or does not fit in out.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcDecode(JNIEnv *env, jobject obj,
        jbyteArray in, jint len, jbyteArray out) {
    sbc_t *sbc = (sbc_t *) (intptr_t) (*env)->GetLongField(env, obj, handleField(env, obj));
    int outLen = (*env)->GetArrayLength(env, out);
    uint8_t *src = malloc(len + 1);
    uint8_t *pcm = malloc(outLen);
    size_t total = 0;
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) src);
    for (int pos = 0; pos < len;) {
        size_t written = 0;
        ssize_t used = sbc_decode(sbc, src + pos, len - pos, pcm + total, outLen - total, &written);
        if (used <= 0) {
            break;
        }
        pos += used;
        total += written;
    }
    (*env)->SetByteArrayRegion(env, out, 0, total, (jbyte *) pcm);
    free(src);
    free(pcm);
    return total;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_codec_CodecSbc_SbcExit(JNIEnv *env, jobject obj) {
    jfieldID field = handleField(env, obj);
    sbc_t *sbc = (sbc_t *) (intptr_t) (*env)->GetLongField(env, obj, field);
    if (sbc != NULL) {
        sbc_finish(sbc);
        free(sbc);
        (*env)->SetLongField(env, obj, field, 0);
    }
}
