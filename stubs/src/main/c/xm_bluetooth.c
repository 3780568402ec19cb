/*
 * Stand-in for the proprietary device-auth library "xm_bluetooth" (not available): the JNI
 * methods of com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothAuth, so that the auth exchange runs.
 * A challenge is 0x00 and 16 random bytes; its answer is 0x01 and the 16 bytes XORed with the key
 * (the link key once one is set, else a fixed one). It is no real authentication.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define AUTH_LEN 17

static unsigned char key[16] = {0x5a, 0xa5, 0x3c, 0xc3, 0x69, 0x96, 0x0f, 0xf0,
                                0x5a, 0xa5, 0x3c, 0xc3, 0x69, 0x96, 0x0f, 0xf0};

#define JNI(name) Java_com_xiaomi_aivsbluetoothsdkplugin_impl_BluetoothAuth_##name

static jbyteArray to_java(JNIEnv *env, const unsigned char *data, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return out;
}

/* Seeds once, on the first challenge or at init, from the clock's nanoseconds and the process id. */
static void seed(void) {
    static int seeded;
    struct timespec now;
    if (seeded) return;
    seeded = 1;
    clock_gettime(CLOCK_REALTIME, &now);
    srand((unsigned) (now.tv_sec ^ now.tv_nsec ^ getpid()));
}

static jbyteArray random_challenge(JNIEnv *env) {
    unsigned char data[AUTH_LEN];
    seed();
    data[0] = 0x00;
    for (int i = 1; i < AUTH_LEN; i++) data[i] = (unsigned char) rand();
    return to_java(env, data, AUTH_LEN);
}

/* The answer to a 17-byte challenge; null for any other length. */
static jbyteArray answer(JNIEnv *env, jbyteArray challenge) {
    if (challenge == NULL || (*env)->GetArrayLength(env, challenge) != AUTH_LEN) return NULL;
    unsigned char data[AUTH_LEN];
    (*env)->GetByteArrayRegion(env, challenge, 0, AUTH_LEN, (jbyte *) data);
    data[0] = 0x01;
    for (int i = 1; i < AUTH_LEN; i++) data[i] ^= key[i - 1];
    return to_java(env, data, AUTH_LEN);
}

JNIEXPORT jboolean JNICALL JNI(nativeInit)(JNIEnv *env, jobject thiz) {
    seed();
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL JNI(getRandomAuthData)(JNIEnv *env, jobject thiz) {
    return random_challenge(env);
}

JNIEXPORT jbyteArray JNICALL JNI(getRandomAuthCheckData)(JNIEnv *env, jobject thiz) {
    return random_challenge(env);
}

JNIEXPORT jbyteArray JNICALL JNI(getEncryptedAuthData)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return answer(env, data);
}

JNIEXPORT jbyteArray JNICALL JNI(getEncryptedAuthCheckData)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return answer(env, data);
}

/* Takes the first 16 bytes of the link key as the key; 0, or -1 when it is shorter. */
JNIEXPORT jint JNICALL JNI(setLinkKey)(JNIEnv *env, jobject thiz, jbyteArray linkKey) {
    if (linkKey == NULL || (*env)->GetArrayLength(env, linkKey) < 16) return -1;
    (*env)->GetByteArrayRegion(env, linkKey, 0, 16, (jbyte *) key);
    return 0;
}
