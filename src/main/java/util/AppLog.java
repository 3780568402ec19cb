/*
 * Thin static wrappers over android.util.Log that keep the caller's tag. info logs at INFO, and
 * both error overloads log at ERROR, one of them with the Throwable's stack trace.
 */
package util;

import android.util.Log;

/** The analytics and config code's log. */
public class AppLog {
    public static boolean debugEnabled = false;

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
