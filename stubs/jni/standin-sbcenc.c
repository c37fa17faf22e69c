// Stand-in microphone's SBC encoder (test side): s16le stereo 44.1 kHz PCM to A2DP SBC frames (9C BD) with Debian's libsbc.
// link: -lsbc
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sbc/sbc.h>

JNIEXPORT jlong JNICALL Java_com_solvifen_swiss_stub_StandInMicrophone_sbcOpen(JNIEnv *env, jclass cls, jint bitpool)
{
    sbc_t *sbc = malloc(sizeof(sbc_t));
    sbc_init(sbc, 0);
    sbc->frequency = SBC_FREQ_44100;
    sbc->blocks = SBC_BLK_16;
    sbc->subbands = SBC_SB_8;
    sbc->mode = SBC_MODE_JOINT_STEREO;
    sbc->allocation = SBC_AM_LOUDNESS;
    sbc->bitpool = bitpool;
    sbc->endian = SBC_LE;
    return (jlong) (intptr_t) sbc;
}

/* Encodes every whole frame of pcm into out; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_solvifen_swiss_stub_StandInMicrophone_sbcEncode(JNIEnv *env, jclass cls, jlong handle, jbyteArray pcm, jbyteArray out)
{
    sbc_t *sbc = (sbc_t *) (intptr_t) handle;
    jsize inLen = (*env)->GetArrayLength(env, pcm), outLen = (*env)->GetArrayLength(env, out);
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL), *o = (*env)->GetByteArrayElements(env, out, NULL);
    size_t used = 0, total = 0;
    ssize_t written, n;
    while (used < (size_t) inLen && total < (size_t) outLen) {
        n = sbc_encode(sbc, in + used, inLen - used, o + total, outLen - total, &written);
        if (n <= 0) break;
        used += n;
        total += written;
    }
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return (jint) total;
}

JNIEXPORT void JNICALL Java_com_solvifen_swiss_stub_StandInMicrophone_sbcClose(JNIEnv *env, jclass cls, jlong handle)
{
    sbc_t *sbc = (sbc_t *) (intptr_t) handle;
    sbc_finish(sbc);
    free(sbc);
}
