// Replacement of the SDK's Opus decoder library on libopus: decodes one Opus packet to s16le interleaved PCM.
// link: -lopus
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

static jfieldID handleField(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "handle", "J");
}

typedef struct { OpusDecoder *dec; int channels; } Opus;

// Opus has no 44100 Hz mode, so a rate Opus does not take decodes at 48000 Hz; mode is not used.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_initDecode(JNIEnv *env, jobject obj,
        jint rate, jint channels, jint mode) {
    int err;
    if (rate != 8000 && rate != 12000 && rate != 16000 && rate != 24000) {
        rate = 48000;
    }
    OpusDecoder *dec = opus_decoder_create(rate, channels, &err);
    if (dec != NULL) {
        Opus *o = malloc(sizeof(Opus));
        o->dec = dec;
        o->channels = channels;
        (*env)->SetLongField(env, obj, handleField(env, obj), (jlong) (intptr_t) o);
    }
    return err;
}

// Returns the PCM byte count, or a negative Opus error code.
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_decode(JNIEnv *env, jobject obj,
        jbyteArray in, jint len, jbyteArray out) {
    Opus *o = (Opus *) (intptr_t) (*env)->GetLongField(env, obj, handleField(env, obj));
    if (o == NULL) {
        return OPUS_INVALID_STATE;
    }
    int outLen = (*env)->GetArrayLength(env, out);
    unsigned char *src = malloc(len + 1);
    opus_int16 *pcm = malloc(outLen);
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) src);
    int frames = opus_decode(o->dec, src, len, pcm, outLen / (2 * o->channels), 0);
    if (frames > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, frames * 2 * o->channels, (jbyte *) pcm);
    }
    free(src);
    free(pcm);
    return frames > 0 ? frames * 2 * o->channels : frames;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_jni_codec_CodecOpus_closeDecode(JNIEnv *env, jobject obj) {
    jfieldID field = handleField(env, obj);
    Opus *o = (Opus *) (intptr_t) (*env)->GetLongField(env, obj, field);
    if (o != NULL) {
        opus_decoder_destroy(o->dec);
        free(o);
        (*env)->SetLongField(env, obj, field, 0);
    }
}
