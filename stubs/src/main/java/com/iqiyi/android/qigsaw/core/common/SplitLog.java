/* Stand-in for Qigsaw's log hub: the app's logger receives what the split framework logs. */
package com.iqiyi.android.qigsaw.core.common;

public class SplitLog {
    private static Logger sLogger;

    public static void setSplitLogImp(Logger logger) {
        sLogger = logger;
    }

    /**
     * With no logger set, messages are dropped here, whereas Qigsaw's SplitLog falls back to
     * Android's Log.
     */
    public static void d(String tag, String msg, Object... args) {
        if (sLogger != null) {
            sLogger.d(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (sLogger != null) {
            sLogger.w(tag, msg, args);
        }
    }

    public interface Logger {
        void v(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);

        void d(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... args);

        void v(String tag, String msg, Throwable tr);

        void i(String tag, String msg, Throwable tr);

        void w(String tag, String msg, Throwable tr);

        void d(String tag, String msg, Throwable tr);

        void e(String tag, String msg, Throwable tr);
    }
}
