/*
 * Stand-in for the headset SDK's native library "aivsopus" (not available): the JNI methods of
 * com.xiaomi.aivsbluetoothsdkplugin.voice.OpusManager, handed on to Debian's libopus.
 * Stream and files are 16 kHz mono Opus in fixed 40-byte frames (20 ms at 16 kbit/s); PCM is
 * 16-bit little-endian.
 */
#include <opus/opus.h>
#include <stdio.h>
#include "codec_stream.h"

#define SAMPLE_RATE 16000
#define FRAME_SAMPLES 320
#define FRAME_BYTES 40

static stream_queue queue = STREAM_QUEUE_INIT;

#define JNI(name) Java_com_xiaomi_aivsbluetoothsdkplugin_voice_OpusManager_##name

JNIEXPORT jboolean JNICALL JNI(initNativeID)(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(saveAudioSteam)(JNIEnv *env, jobject thiz, jbyteArray data) {
    queue_put(&queue, env, data);
}

JNIEXPORT void JNICALL JNI(decodeAudioStream)(JNIEnv *env, jobject thiz, jint type) {
    if (type != 1) {
        queue_set_running(&queue, 0);
        return;
    }
    int err;
    OpusDecoder *dec = opus_decoder_create(SAMPLE_RATE, 1, &err);
    if (err != OPUS_OK) return;
    queue_set_running(&queue, 1);
    unsigned char pending[FRAME_BYTES];
    int have = 0;
    short pcm[FRAME_SAMPLES];
    chunk *c;
    while ((c = queue_take(&queue)) != NULL) {
        for (int i = 0; i < c->len; i++) {
            pending[have++] = c->data[i];
            if (have == FRAME_BYTES) {
                int n = opus_decode(dec, pending, FRAME_BYTES, pcm, FRAME_SAMPLES, 0);
                if (n > 0) deliver_pcm(env, thiz, SAMPLE_RATE, pcm, n);
                have = 0;
            }
        }
        free(c);
    }
    opus_decoder_destroy(dec);
}

static const char *utf(JNIEnv *env, jstring s) {
    return (*env)->GetStringUTFChars(env, s, NULL);
}

/* PCM file in, Opus frames out; 0 on success. */
JNIEXPORT jint JNICALL JNI(encodeAudioFile)(JNIEnv *env, jobject thiz, jstring inPath, jstring outPath) {
    const char *in = utf(env, inPath), *out = utf(env, outPath);
    FILE *fi = fopen(in, "rb"), *fo = fopen(out, "wb");
    int err, result = -1;
    OpusEncoder *enc = opus_encoder_create(SAMPLE_RATE, 1, OPUS_APPLICATION_VOIP, &err);
    if (fi && fo && err == OPUS_OK) {
        opus_encoder_ctl(enc, OPUS_SET_BITRATE(FRAME_BYTES * 8 * 50));
        opus_encoder_ctl(enc, OPUS_SET_VBR(0));
        short pcm[FRAME_SAMPLES];
        unsigned char frame[FRAME_BYTES];
        size_t n;
        result = 0;
        while ((n = fread(pcm, 2, FRAME_SAMPLES, fi)) > 0) {
            if (n < FRAME_SAMPLES) memset(pcm + n, 0, (FRAME_SAMPLES - n) * 2);
            int len = opus_encode(enc, pcm, FRAME_SAMPLES, frame, FRAME_BYTES);
            if (len < 0) { result = -1; break; }
            if (len < FRAME_BYTES) memset(frame + len, 0, FRAME_BYTES - len);
            fwrite(frame, 1, FRAME_BYTES, fo);
        }
    }
    if (enc) opus_encoder_destroy(enc);
    if (fi) fclose(fi);
    if (fo) fclose(fo);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    return result;
}

/* Opus frames in, PCM file out; 0 on success. */
JNIEXPORT jint JNICALL JNI(decodeAudioFile)(JNIEnv *env, jobject thiz, jstring inPath, jstring outPath) {
    const char *in = utf(env, inPath), *out = utf(env, outPath);
    FILE *fi = fopen(in, "rb"), *fo = fopen(out, "wb");
    int err, result = -1;
    OpusDecoder *dec = opus_decoder_create(SAMPLE_RATE, 1, &err);
    if (fi && fo && err == OPUS_OK) {
        unsigned char frame[FRAME_BYTES];
        short pcm[FRAME_SAMPLES];
        result = 0;
        while (fread(frame, 1, FRAME_BYTES, fi) == FRAME_BYTES) {
            int n = opus_decode(dec, frame, FRAME_BYTES, pcm, FRAME_SAMPLES, 0);
            if (n < 0) { result = -1; break; }
            fwrite(pcm, 2, n, fo);
        }
    }
    if (dec) opus_decoder_destroy(dec);
    if (fi) fclose(fi);
    if (fo) fclose(fo);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    return result;
}
