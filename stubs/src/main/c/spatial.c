/*
 * Stand-in for the device's spatial-audio HID driver library "spatial" (not available): the JNI
 * methods of com.android.bluetooth.ble.app.headset.Spatialcontroller. A HID device is a slot kept
 * per headset address: create opens one (false for an empty address or when all slots are taken),
 * destroy closes it (false when none is open for the address), and pose data sent to an open
 * device is kept as its last report; data for an address with no device is dropped.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define SLOTS 8
#define ADDR_LEN 32
#define POSE_LEN 3

static struct {
    char addr[ADDR_LEN];
    float pose[POSE_LEN];
} devices[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define JNI(name) Java_com_android_bluetooth_ble_app_headset_Spatialcontroller_##name

/* Copies the Java address; 0 for null, empty or too long. */
static int read_addr(JNIEnv *env, jstring jaddr, char *out) {
    if (jaddr == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, jaddr, NULL);
    if (chars == NULL) return 0;
    size_t len = strlen(chars);
    if (len > 0 && len < ADDR_LEN) memcpy(out, chars, len + 1);
    (*env)->ReleaseStringUTFChars(env, jaddr, chars);
    return len > 0 && len < ADDR_LEN;
}

static int find(const char *addr) {
    for (int i = 0; i < SLOTS; i++) {
        if (devices[i].addr[0] != 0 && strcmp(devices[i].addr, addr) == 0) return i;
    }
    return -1;
}

JNIEXPORT jboolean JNICALL JNI(createspatialhid)(JNIEnv *env, jobject thiz, jstring jaddr) {
    char addr[ADDR_LEN];
    if (!read_addr(env, jaddr, addr)) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    int slot = find(addr);
    for (int i = 0; slot < 0 && i < SLOTS; i++) {
        if (devices[i].addr[0] == 0) {
            slot = i;
            strcpy(devices[i].addr, addr);
            memset(devices[i].pose, 0, sizeof(devices[i].pose));
        }
    }
    pthread_mutex_unlock(&lock);
    return slot >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI(destroyspatialhid)(JNIEnv *env, jobject thiz, jstring jaddr) {
    char addr[ADDR_LEN];
    if (!read_addr(env, jaddr, addr)) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    int slot = find(addr);
    if (slot >= 0) devices[slot].addr[0] = 0;
    pthread_mutex_unlock(&lock);
    return slot >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNI(sendspatialdata)(JNIEnv *env, jobject thiz, jstring jaddr, jfloatArray data) {
    char addr[ADDR_LEN];
    if (!read_addr(env, jaddr, addr) || data == NULL) return;
    jsize len = (*env)->GetArrayLength(env, data);
    float pose[POSE_LEN] = {0};
    (*env)->GetFloatArrayRegion(env, data, 0, len < POSE_LEN ? len : POSE_LEN, pose);
    pthread_mutex_lock(&lock);
    int slot = find(addr);
    if (slot >= 0) memcpy(devices[slot].pose, pose, sizeof(pose));
    pthread_mutex_unlock(&lock);
}
