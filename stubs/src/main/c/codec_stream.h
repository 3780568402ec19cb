/*
 * Shared by the two codec stand-ins (libaivsopus, libjlspeex): the queue between saveAudioSteam
 * and the decode loop that decodeAudioStream(1) runs until decodeAudioStream(0).
 */
#ifndef CODEC_STREAM_H
#define CODEC_STREAM_H

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct chunk {
    struct chunk *next;
    int len;
    unsigned char data[];
} chunk;

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    chunk *head, *tail;
    int running;
} stream_queue;

#define STREAM_QUEUE_INIT {PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, NULL, 0}

static void queue_put(stream_queue *q, JNIEnv *env, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    chunk *c = malloc(sizeof(chunk) + len);
    c->next = NULL;
    c->len = len;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) c->data);
    pthread_mutex_lock(&q->lock);
    if (q->tail) q->tail->next = c; else q->head = c;
    q->tail = c;
    pthread_cond_signal(&q->cond);
    pthread_mutex_unlock(&q->lock);
}

/* Next chunk, waiting while the stream runs; NULL once it is stopped and drained. */
static chunk *queue_take(stream_queue *q) {
    chunk *c;
    pthread_mutex_lock(&q->lock);
    while (!q->head && q->running) pthread_cond_wait(&q->cond, &q->lock);
    c = q->head;
    if (c) {
        q->head = c->next;
        if (!q->head) q->tail = NULL;
    }
    pthread_mutex_unlock(&q->lock);
    return c;
}

static void queue_set_running(stream_queue *q, int running) {
    pthread_mutex_lock(&q->lock);
    q->running = running;
    pthread_cond_broadcast(&q->cond);
    pthread_mutex_unlock(&q->lock);
}

/* Hands decoded PCM to the Java side: onDecodeStreamReceive(int sampleRate, byte[] pcm). */
static void deliver_pcm(JNIEnv *env, jobject thiz, int sample_rate, const short *pcm, int samples) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onDecodeStreamReceive", "(I[B)V");
    jbyteArray out = (*env)->NewByteArray(env, samples * 2);
    (*env)->SetByteArrayRegion(env, out, 0, samples * 2, (const jbyte *) pcm);
    (*env)->CallVoidMethod(env, thiz, mid, sample_rate, out);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, cls);
}

#endif
