/*
 * Sends each sync log message straight to logcat at info level; opening and releasing do nothing.
 */
package com.xiaomi.micloudsdk.sync;

import android.util.Log;

class LogcatSyncLogSender extends SyncLogSender {
    LogcatSyncLogSender() {
    }

    @Override
    void openSyncLog() {
    }

    @Override
    void release() {
    }

    @Override
    void sendLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
