/*
 * Routes the split-loading library's log calls to Android's Log at the matching level. The
 * variadic methods run the message through String.format only when arguments are present, and the
 * Throwable overloads pass the message and exception straight to Log unchanged.
 */
package com.xiaomi.bluetooth.qigsaw.reporter;

import android.util.Log;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

public class SampleLogger implements SplitLog.Logger {
    @Override
    public void d(String tag, String msg, Object... args) {
        // With no arguments the message is logged as given, so d(tag, "100%") logs "100%" instead
        // of String.format rejecting the lone '%'.
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        Log.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        Log.i(tag, msg);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable throwable, String msg, Object... args) {
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        // Without this, a null message would show up as the text "null" in front of the stack
        // trace.
        if(msg == null) {
            msg = "";
        }

        // Two spaces separate the message from the multi-line trace text, so both go out as one
        // error entry.
        msg = msg + "  " + Log.getStackTraceString(throwable);
        Log.e(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        Log.v(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        if(args != null && args.length != 0) {
            msg = String.format(msg, args);
        }

        Log.w(tag, msg);
    }

    /**
     * Throwable overloads never format, so any '%' sequences in msg stay literal.
     */
    @Override
    public void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void i(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    @Override
    public void v(String tag, String msg, Throwable throwable) {
        Log.v(tag, msg, throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
