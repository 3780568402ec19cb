/*
 * Builds tags and writes error-level entries to android.util.Log.
 */
package logging;

import android.util.Log;

/**
 * The crypto helpers' log: each call writes one line to the Android log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static String makeTag(String name) {
        // For example, makeTag("Crypto") gives "Bluetooth.Crypto".
        return "Bluetooth." + name;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        // Log.e appends the throwable's stack trace to the entry.
        Log.e(tag, msg, tr);
    }
}
