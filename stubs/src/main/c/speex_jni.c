/*
 * Stand-in for the virtual call's native library "speex_jni" (not available): the JNI methods of
 * com.android.bluetooth.ble.app.call.Speex, handed on to Debian's libspeex. Narrowband (8 kHz,
 * 160-sample frames) at the quality open() is given; each encoded frame is padded to whole bytes.
 * Each Speex object has its own encoder and decoder, from open() to close().
 */
#include <jni.h>
#include <speex/speex.h>
#include <pthread.h>
#include <stdlib.h>

#define JNI(name) Java_com_android_bluetooth_ble_app_call_Speex_##name

typedef struct codec {
    struct codec *next;
    jweak owner;
    void *enc, *dec;
    SpeexBits ebits, dbits;
    int frame;
} codec;

static codec *codecs;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static codec *find(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    codec *c = codecs;
    while (c && !(*env)->IsSameObject(env, c->owner, thiz)) c = c->next;
    pthread_mutex_unlock(&lock);
    return c;
}

static void release(JNIEnv *env, codec *c) {
    pthread_mutex_lock(&lock);
    codec **p = &codecs;
    while (*p != c) p = &(*p)->next;
    *p = c->next;
    pthread_mutex_unlock(&lock);
    speex_bits_destroy(&c->ebits);
    speex_bits_destroy(&c->dbits);
    speex_encoder_destroy(c->enc);
    speex_decoder_destroy(c->dec);
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    free(c);
}

JNIEXPORT jint JNICALL JNI(open)(JNIEnv *env, jobject thiz, jint quality) {
    codec *c = find(env, thiz);
    if (c) release(env, c);
    c = calloc(1, sizeof(codec));
    c->owner = (*env)->NewWeakGlobalRef(env, thiz);
    c->enc = speex_encoder_init(&speex_nb_mode);
    c->dec = speex_decoder_init(&speex_nb_mode);
    int q = quality;
    speex_encoder_ctl(c->enc, SPEEX_SET_QUALITY, &q);
    speex_encoder_ctl(c->enc, SPEEX_GET_FRAME_SIZE, &c->frame);
    speex_bits_init(&c->ebits);
    speex_bits_init(&c->dbits);
    pthread_mutex_lock(&lock);
    c->next = codecs;
    codecs = c;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL JNI(getFrameSize)(JNIEnv *env, jobject thiz) {
    codec *c = find(env, thiz);
    return c ? c->frame : -1;
}

/* Encodes whole frames of input[offset, offset + size) while they fit in output; bytes written. */
JNIEXPORT jint JNICALL JNI(encode)(JNIEnv *env, jobject thiz, jshortArray input, jint offset,
                                   jbyteArray output, jint size) {
    codec *c = find(env, thiz);
    if (!c) return -1;
    jsize room = (*env)->GetArrayLength(env, output);
    short pcm[c->frame];
    char frame[256];
    int written = 0;
    for (int at = offset; at + c->frame <= offset + size; at += c->frame) {
        (*env)->GetShortArrayRegion(env, input, at, c->frame, pcm);
        speex_bits_reset(&c->ebits);
        speex_encode_int(c->enc, pcm, &c->ebits);
        int len = speex_bits_write(&c->ebits, frame, sizeof(frame));
        if (written + len > room) break;
        (*env)->SetByteArrayRegion(env, output, written, len, (jbyte *) frame);
        written += len;
    }
    return written;
}

/* Decodes the size bytes of input, frame after frame while output has room; samples written. */
JNIEXPORT jint JNICALL JNI(decode)(JNIEnv *env, jobject thiz, jbyteArray input, jshortArray output,
                                   jint size) {
    codec *c = find(env, thiz);
    if (!c) return -1;
    jsize room = (*env)->GetArrayLength(env, output);
    char data[size > 0 ? size : 1];
    (*env)->GetByteArrayRegion(env, input, 0, size, (jbyte *) data);
    speex_bits_read_from(&c->dbits, data, size);
    short pcm[c->frame];
    int written = 0;
    while (written + c->frame <= room && speex_bits_remaining(&c->dbits) > 0
            && speex_decode_int(c->dec, &c->dbits, pcm) == 0) {
        (*env)->SetShortArrayRegion(env, output, written, c->frame, pcm);
        written += c->frame;
    }
    return written;
}

JNIEXPORT jint JNICALL JNI(close)(JNIEnv *env, jobject thiz) {
    codec *c = find(env, thiz);
    if (!c) return -1;
    release(env, c);
    return 0;
}
