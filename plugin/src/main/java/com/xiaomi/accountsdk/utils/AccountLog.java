/*
 * Sends verbose messages straight to the Android log under the caller's tag.
 */
package com.xiaomi.accountsdk.utils;

import android.util.Log;

/** The account SDK's log. */
public class AccountLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
