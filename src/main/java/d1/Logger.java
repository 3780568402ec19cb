/*
 * Writes each message at info level under the caller's tag. Nothing is buffered or filtered here.
 */
package d1;

import android.util.Log;

/**
 * The continuity service manager's log: each call writes one line to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
