/*
 * Passes warnings straight to Android's Log.w with the given tag and message, adding nothing.
 */
package com.xiaomi.micloudsdk.utils;

import android.util.Log;

/** The cloud SDK's log. */
public class MiCloudLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
