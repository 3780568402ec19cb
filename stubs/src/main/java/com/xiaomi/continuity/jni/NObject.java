package com.xiaomi.continuity.jni;

/**
 * Stand-in for the continuity SDK's native object base (outside code: the SDK's native library is
 * served by no registry). Each object carries the handle its native peer is known by; the class
 * loader is kept for the native side to find classes.
 */
public class NObject {
    private static ClassLoader sClassLoader;

    protected long mNativeHandle;

    public static void setClassLoader(ClassLoader classLoader) {
        sClassLoader = classLoader;
    }

    public static ClassLoader getClassLoader() {
        return sClassLoader;
    }
}
