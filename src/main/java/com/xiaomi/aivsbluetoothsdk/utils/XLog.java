/*
 * Routes SDK log calls either to a registered ILogHook or to Android's logcat, after dropping
 * anything below a configurable minimum level. Every public entry point funnels into one of two
 * interLogHook overloads, one for plain messages and one that carries a Throwable. Both overloads
 * read the same static hook and threshold, which setLogHook sets together. The hook receives one
 * string prefixed with the fixed tag, while logcat gets the fixed tag as its tag and "tag:msg" as
 * the text. Until setLogHook runs, the threshold is 0 and there is no hook, so every message goes
 * to logcat.
 */
package com.xiaomi.aivsbluetoothsdk.utils;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdk.interfaces.ILogHook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class XLog {
    /**
     * These values equal android.util.Log's VERBOSE through ERROR priorities, so a threshold
     * passed to setLogHook uses the same scale.
     */
    private static final int LEVEL_VERBOSE = 2;
    private static final int LEVEL_DEBUG = 3;
    private static final int LEVEL_INFO = 4;
    private static final int LEVEL_WARN = 5;
    private static final int LEVEL_ERROR = 6;

    /**
     * Only setLogHook sets this; while it is null, every message takes the logcat path.
     */
    private static ILogHook logHook;

    /**
     * Used as the logcat tag on every line and as the first segment of each hooked message; the
     * caller's tag becomes part of the text instead.
     */
    private static String TAG = "AIVS";

    // messages below this level are dropped
    private static int debugLevel;

    public static void d(String tag, String msg) {
        interLogHook(LEVEL_DEBUG, tag, msg);
    }


    /**
     * Prints the throwable's stack trace into an in-memory stream and returns it as a string;
     * returns null when there is no cause.
     */
    private static String dumpStackTrace(Throwable cause) throws IOException {
        if (cause == null) {
            return null;
        }
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            final PrintStream printStream = new PrintStream(os);
            cause.printStackTrace(printStream);
        } finally {
            os.close();
        }
        return os.toString();
    }

    public static void e(String tag, String msg) {
        interLogHook(LEVEL_ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        interLogHook(LEVEL_INFO, tag, msg);
    }

    /**
     * Drops the message when the threshold is above its level: with debugLevel 4, verbose (2) and
     * debug (3) return here while info, warn and error go on. The hook is used only when one is
     * set and Log.isLoggable reports VERBOSE enabled for the "MMAServiceDefault" tag; otherwise
     * the message goes to logcat even though a hook exists.
     */
    private static void interLogHook(int level, String tag, String msg) {
        if (debugLevel > level) {
            return;
        }
        if (logHook != null && Log.isLoggable("MMAServiceDefault", Log.VERBOSE)) {
            // Hooked text carries both tags, so tag "Conn" with msg "up" becomes "AIVS:Conn:up".
            logHook.onLog(level, new StringBuilder().append(TAG).append(":").append(tag).append(":").append(msg).toString());
        } else {
            switch (level) {
                case LEVEL_VERBOSE:
                    Log.v(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
                    break;
                case LEVEL_DEBUG:
                    Log.d(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
                    break;
                case LEVEL_INFO:
                    Log.i(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
                    break;
                case LEVEL_WARN:
                    Log.w(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
                    break;
                case LEVEL_ERROR:
                    Log.e(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
                    break;
                // A level outside 2..6 is logged at info rather than dropped.
                default:
                    Log.i(TAG, new StringBuilder().append(tag).append(":").append(msg).toString());
            }
        }
    }

    /**
     * Replaces the hook and the threshold together; a null hook keeps the new threshold but sends
     * output to logcat.
     */
    public static void setLogHook(int logLevel, ILogHook logHook) {
        XLog.logHook = logHook;
        XLog.debugLevel = logLevel;
    }

    /**
     * Logged at warn (5) with "-Track-" put before the caller's tag, so tracking lines pass any
     * threshold up to 5 and can be picked out by tag.
     */
    public static void track(String tag, String msg) {
        interLogHook(LEVEL_WARN, new StringBuilder().append("-Track-").append(tag).toString(), msg);
    }

    public static void v(String tag, String msg) {
        interLogHook(LEVEL_VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        interLogHook(LEVEL_WARN, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        interLogHook(LEVEL_DEBUG, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        interLogHook(LEVEL_ERROR, tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        interLogHook(LEVEL_INFO, tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        interLogHook(LEVEL_VERBOSE, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        interLogHook(LEVEL_WARN, tag, msg, tr);
    }

    /**
     * Filters and routes like the plain overload. On the hook path the stack trace is turned into
     * text inside the message; on the logcat path the throwable is passed to Log, which prints the
     * trace itself.
     */
    private static void interLogHook(int level, String tag, String msg, Throwable tr) {
        if (debugLevel > level) {
            return;
        }
        if (logHook != null && Log.isLoggable("MMAServiceDefault", Log.VERBOSE)) {
            String trace = null;
            try {
                trace = dumpStackTrace(tr);
            } catch (IOException e) {
                e(TAG, "IOException:" + e.getMessage());
            }
            // The trace text follows msg directly, with no separator.
            logHook.onLog(level, new StringBuilder().append(TAG).append(":").append(tag).append(":") .append(msg).append(trace).toString());
        } else {
            switch (level) {
                case LEVEL_VERBOSE:
                    Log.v(TAG, new StringBuilder().append(tag).append(":") .append(msg).toString(), tr);
                    break;
                case LEVEL_DEBUG:
                    Log.d(TAG, new StringBuilder().append(tag).append(":").append(msg).toString(), tr);
                    break;
                case LEVEL_INFO:
                    Log.i(TAG, new StringBuilder().append(tag).append(":") .append(msg).toString(), tr);
                    break;
                case LEVEL_WARN:
                    Log.w(TAG, new StringBuilder().append(tag).append(":") .append(msg).toString(), tr);
                    break;
                case LEVEL_ERROR:
                    Log.e(TAG, new StringBuilder().append(tag).append(":") .append(msg).toString(), tr);
                    break;
                default:
                    Log.i(TAG, new StringBuilder().append(tag).append(":") .append(msg).toString(), tr);
            }
        }
    }
}
