package com.xiaomi.bluetooth.qigsaw.reporter;

import android.util.Log;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

/**
 * Routes qigsaw SplitLog output to android.util.Log under the caller's tag. The varargs overloads
 * run String.format only when arguments are given.
 */
public class SampleLogger implements SplitLog.Logger {
    @Override
    public void d(String str, String str1, Object... objArr) {
        // Formatting is skipped when there are no arguments, so a message containing a literal '%'
        // is logged unchanged and is not parsed as a format string.
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        Log.d(str, str1);
    }

    @Override
    public void e(String str, String str1, Object... objArr) {
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        Log.e(str, str1);
    }

    @Override
    public void i(String str, String str1, Object... objArr) {
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        Log.i(str, str1);
    }

    @Override
    public void printErrStackTrace(String str, Throwable throwable, String str1, Object... objArr) {
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        // Without this, a null message would be concatenated as the text "null" ahead of the stack
        // trace.
        if(str1 == null) {
            str1 = "";
        }

        str1 = str1 + "  " + Log.getStackTraceString(throwable);
        Log.e(str, str1);
    }

    @Override
    public void v(String str, String str1, Object... objArr) {
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        Log.v(str, str1);
    }

    @Override
    public void w(String str, String str1, Object... objArr) {
        if(objArr != null && objArr.length != 0) {
            str1 = String.format(str1, objArr);
        }

        Log.w(str, str1);
    }

    /**
     * The Throwable overloads pass the message straight through with no formatting step.
     */
    @Override
    public void d(String str, String str1, Throwable throwable) {
        Log.d(str, str1, throwable);
    }

    @Override
    public void e(String str, String str1, Throwable throwable) {
        Log.e(str, str1, throwable);
    }

    @Override
    public void i(String str, String str1, Throwable throwable) {
        Log.i(str, str1, throwable);
    }

    @Override
    public void v(String str, String str1, Throwable throwable) {
        Log.v(str, str1, throwable);
    }

    @Override
    public void w(String str, String str1, Throwable throwable) {
        Log.w(str, str1, throwable);
    }
}
