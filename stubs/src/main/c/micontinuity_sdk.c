/*
 * Stand-in for the continuity SDK's native library "micontinuity_sdk" (not available): easy tether
 * loads it in its support check. Its native members are done in Java by
 * com.xiaomi.continuity.channel.NativeChannelLib, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
