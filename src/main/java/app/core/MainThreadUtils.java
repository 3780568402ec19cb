/*
 * Compares the caller's looper with the main looper; threads without a looper report false.
 */
package app.core;

import android.os.Looper;

public class MainThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
