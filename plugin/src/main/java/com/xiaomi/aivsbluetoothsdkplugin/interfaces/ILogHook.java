/*
 * Receives each log line with its level, so the host app can route logs.
 */
package com.xiaomi.aivsbluetoothsdkplugin.interfaces;

public interface ILogHook {
    void onLog(int level, String log);
}
