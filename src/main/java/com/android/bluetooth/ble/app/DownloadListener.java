/*
 * Base for download callbacks, told the path, type and integer result.
 */
package com.android.bluetooth.ble.app;

public abstract class DownloadListener {
    abstract void onDownloadFinish(String filePath, String type, int result);
}
