/*
 * Static wrappers over android.util.Log. info, i and log all write at info level under the tag
 * given, so they can be used interchangeably.
 */
package logging;

import android.util.Log;

/**
 * The continuity SDK's log: each call writes one line to the Android log under the given tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The string is formatted before logging even if info is filtered out, and a format that does
     * not match its arguments throws IllegalFormatException.
     */
    public static void logFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        // The throwable's stack trace is appended to the entry.
        Log.e(tag, msg, tr);
    }
}
