/*
 * Thin static wrappers over android.util.Log at debug, info and warn level.
 */
package log;

import android.util.Log;

/**
 * The channel manager's log: each call writes one line to the Android log under the given tag.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Log.d output may be filtered out on release devices.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
