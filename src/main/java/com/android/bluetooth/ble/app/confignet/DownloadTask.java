/*
 * All five fields are final strings set once in the constructor, so a queued task never changes
 * after it is created. Nothing here checks them for null.
 */
package com.android.bluetooth.ble.app.confignet;

/**
 * One queued picture download of MiuiConfigNetDownloadManager: the device it belongs to, the URL,
 * the resource type folder, the file's time stamp name, and the config key the traffic limits are
 * counted under.
 */
class DownloadTask {
    final String deviceId;
    final String url;
    final String resourceType;
    final String timestamp;
    final String packageName;

    DownloadTask(String deviceId, String url, String resourceType, String timestamp, String packageName) {
        this.deviceId = deviceId;
        this.url = url;
        this.resourceType = resourceType;
        this.timestamp = timestamp;
        this.packageName = packageName;
    }
}
