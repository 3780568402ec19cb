/*
 * Routes all SDK logging through one filter: messages below the set level are dropped, and the
 * rest go either to an installed ILogHook as one combined string, or to Android logcat under the
 * fixed tag AIVS with the caller's tag in front of the message. setLogHook sets both the hook and
 * the level; until it is called, the level is 0 and no hook is set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ILogHook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class XLog {
    private static String TAG = "AIVS";
    private static ILogHook logHook;
    /**
     * Compared with Android priorities (VERBOSE 2 up to ERROR 6); the default 0 lets everything
     * through, while WARN as the level drops verbose, debug and info.
     */
    private static int debugLevel;

    public static void setLogHook(int level, ILogHook logHook) {
        XLog.logHook = logHook;
        debugLevel = level;
    }

    private static void interLogHook(int priority, String tag, String msg) {
        if (debugLevel > priority) {
            return;
        }

        // The hook is used only when it is set and the tag MMAServiceDefault is loggable at
        // VERBOSE, checked on every call; otherwise the message goes to logcat.
        if ((null != logHook) && Log.isLoggable("MMAServiceDefault", Log.VERBOSE)) {
            logHook.onLog(priority, TAG + ":" + tag + ":" + msg);
        } else {
            switch (priority) {
                case Log.DEBUG:
                    Log.d(TAG, tag + ":" + msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, tag + ":" + msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, tag + ":" + msg);
                    break;
                case Log.VERBOSE:
                    Log.v(TAG, tag + ":" + msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, tag + ":" + msg);
                    break;
                // Unknown priorities go out at info level.
                default:
                    Log.i(TAG, tag + ":" + msg);
                    break;
            }
        }
    }

    /**
     * Prints the stack trace into memory and returns it as text; a null throwable gives null.
     */
    private static String dumpStackTrace(Throwable throwable) throws IOException {
        if (null == throwable) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            throwable.printStackTrace(new PrintStream(output));
        } finally {
            output.close();
        }
        return output.toString();
    }

    private static void interLogHook(int priority, String tag, String msg, Throwable throwable) {
        if (debugLevel > priority) {
            return;
        }
        
        if ((null != logHook) && Log.isLoggable("MMAServiceDefault", Log.VERBOSE)) {
            String stackTrace = null;
            try {
                stackTrace = dumpStackTrace(throwable);
            } catch (IOException e) {
                // This is the two-argument e, which takes the path without a throwable, so it
                // cannot recurse back here.
                XLog.e(TAG, "IOException:"+e.getMessage());
            }
            // With no throwable, stackTrace is null and string concatenation appends the word
            // null.
            logHook.onLog(priority, TAG + ":" + tag + ":" + msg + stackTrace);
        } else {
            switch (priority) {
                case Log.DEBUG:
                    Log.d(TAG, tag + ":" + msg, throwable);
                    break;
                case Log.ERROR:
                    Log.e(TAG, tag + ":" + msg, throwable);
                    break;
                case Log.INFO:
                    Log.i(TAG, tag + ":" + msg, throwable);
                    break;
                case Log.VERBOSE:
                    Log.v(TAG, tag + ":" + msg, throwable);
                    break;
                case Log.WARN:
                    Log.w(TAG, tag + ":" + msg, throwable);
                    break;
                default:
                    Log.i(TAG, tag + ":" + msg, throwable);
                    break;
            }
        }
    }

    public static void v(String tag, String msg) {
        interLogHook(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        interLogHook(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        interLogHook(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        interLogHook(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        interLogHook(Log.ERROR, tag, msg);
    }

    /**
     * Tracking lines log at WARN with -Track- in front of the tag, so they pass any level up to
     * WARN.
     */
    public static void track(String tag, String msg) {
        interLogHook(Log.WARN, "-Track-" + tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        interLogHook(Log.VERBOSE, tag, msg, throwable);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        interLogHook(Log.DEBUG, tag, msg, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        interLogHook(Log.INFO, tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        interLogHook(Log.WARN, tag, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        interLogHook(Log.ERROR, tag, msg, throwable);
    }
}
