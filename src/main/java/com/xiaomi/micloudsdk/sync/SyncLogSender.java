/*
 * A package-private abstract base whose subclasses decide how a sync log is opened, written with
 * tag and message lines, and released.
 */
package com.xiaomi.micloudsdk.sync;

/** Where the sync log goes. */
abstract class SyncLogSender {
    abstract void openSyncLog();

    abstract void release();

    abstract void sendLog(String tag, String msg);
}
