/*
 * Stand-in for the headset SDK's native library "jlspeex" (not available): the JNI methods of
 * com.xiaomi.aivsbluetoothsdkplugin.voice.SpeexManager, handed on to Debian's libspeex.
 * Stream and files are 16 kHz wideband Speex at quality 8 (constant bit rate), one 20 ms frame
 * after another, each padded to whole bytes; PCM is 16-bit little-endian.
 */
#include <speex/speex.h>
#include <stdio.h>
#include "codec_stream.h"

#define SAMPLE_RATE 16000
#define FRAME_SAMPLES 320
#define QUALITY 8

static stream_queue queue = STREAM_QUEUE_INIT;

#define JNI(name) Java_com_xiaomi_aivsbluetoothsdkplugin_voice_SpeexManager_##name

/* Bytes of one encoded frame: constant at a fixed quality, so found by encoding silence. */
static int frame_bytes(void) {
    static int bytes;
    if (!bytes) {
        void *enc = speex_encoder_init(&speex_wb_mode);
        int q = QUALITY;
        speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &q);
        short pcm[FRAME_SAMPLES] = {0};
        SpeexBits bits;
        speex_bits_init(&bits);
        speex_encode_int(enc, pcm, &bits);
        bytes = speex_bits_nbytes(&bits);
        speex_bits_destroy(&bits);
        speex_encoder_destroy(enc);
    }
    return bytes;
}

static int decode_frame(void *dec, SpeexBits *bits, unsigned char *frame, int len, short *pcm) {
    speex_bits_read_from(bits, (char *) frame, len);
    return speex_decode_int(dec, bits, pcm) == 0 ? FRAME_SAMPLES : -1;
}

JNIEXPORT jboolean JNICALL JNI(initNativeID)(JNIEnv *env, jobject thiz) {
    return frame_bytes() > 0;
}

JNIEXPORT void JNICALL JNI(saveAudioSteam)(JNIEnv *env, jobject thiz, jbyteArray data) {
    queue_put(&queue, env, data);
}

JNIEXPORT void JNICALL JNI(decodeAudioStream)(JNIEnv *env, jobject thiz, jint type) {
    if (type != 1) {
        queue_set_running(&queue, 0);
        return;
    }
    int fb = frame_bytes();
    void *dec = speex_decoder_init(&speex_wb_mode);
    SpeexBits bits;
    speex_bits_init(&bits);
    queue_set_running(&queue, 1);
    unsigned char pending[1024];
    int have = 0;
    short pcm[FRAME_SAMPLES];
    chunk *c;
    while ((c = queue_take(&queue)) != NULL) {
        for (int i = 0; i < c->len; i++) {
            pending[have++] = c->data[i];
            if (have == fb) {
                if (decode_frame(dec, &bits, pending, fb, pcm) > 0) {
                    deliver_pcm(env, thiz, SAMPLE_RATE, pcm, FRAME_SAMPLES);
                }
                have = 0;
            }
        }
        free(c);
    }
    speex_bits_destroy(&bits);
    speex_decoder_destroy(dec);
}

static const char *utf(JNIEnv *env, jstring s) {
    return (*env)->GetStringUTFChars(env, s, NULL);
}

/* PCM file in, Speex frames out; 0 on success. */
JNIEXPORT jint JNICALL JNI(encodeAudioFile)(JNIEnv *env, jobject thiz, jstring inPath, jstring outPath) {
    const char *in = utf(env, inPath), *out = utf(env, outPath);
    FILE *fi = fopen(in, "rb"), *fo = fopen(out, "wb");
    int result = -1;
    if (fi && fo) {
        void *enc = speex_encoder_init(&speex_wb_mode);
        int q = QUALITY;
        speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &q);
        SpeexBits bits;
        speex_bits_init(&bits);
        short pcm[FRAME_SAMPLES];
        char frame[1024];
        size_t n;
        while ((n = fread(pcm, 2, FRAME_SAMPLES, fi)) > 0) {
            if (n < FRAME_SAMPLES) memset(pcm + n, 0, (FRAME_SAMPLES - n) * 2);
            speex_bits_reset(&bits);
            speex_encode_int(enc, pcm, &bits);
            int len = speex_bits_write(&bits, frame, sizeof(frame));
            fwrite(frame, 1, len, fo);
        }
        speex_bits_destroy(&bits);
        speex_encoder_destroy(enc);
        result = 0;
    }
    if (fi) fclose(fi);
    if (fo) fclose(fo);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    return result;
}

/* Speex frames in, PCM file out; 0 on success. */
JNIEXPORT jint JNICALL JNI(decodeAudioFile)(JNIEnv *env, jobject thiz, jstring inPath, jstring outPath) {
    const char *in = utf(env, inPath), *out = utf(env, outPath);
    FILE *fi = fopen(in, "rb"), *fo = fopen(out, "wb");
    int result = -1, fb = frame_bytes();
    if (fi && fo) {
        void *dec = speex_decoder_init(&speex_wb_mode);
        SpeexBits bits;
        speex_bits_init(&bits);
        unsigned char frame[1024];
        short pcm[FRAME_SAMPLES];
        result = 0;
        while (fread(frame, 1, fb, fi) == (size_t) fb) {
            if (decode_frame(dec, &bits, frame, fb, pcm) < 0) { result = -1; break; }
            fwrite(pcm, 2, FRAME_SAMPLES, fo);
        }
        speex_bits_destroy(&bits);
        speex_decoder_destroy(dec);
    }
    if (fi) fclose(fi);
    if (fo) fclose(fo);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    return result;
}
