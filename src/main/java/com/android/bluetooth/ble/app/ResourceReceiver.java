/*
 * Broadcast receiver that turns system events into delayed messages for the download manager. On
 * download completion it replaces any pending log-cursor message, then queues completion handling.
 * A fast-connect modification queues a sync for the given device id. A connectivity change to
 * connected queues a download retry with no device id after 2000 ms.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

class ResourceReceiver extends BroadcastReceiver {
    final DeviceResourceDownloadManager manager;

    ResourceReceiver(DeviceResourceDownloadManager manager) {
        this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("MiuiDownloadManager", "onReceive: " + intent.getAction());
        if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
            DeviceResourceDownloadManager.postDelayedMessageReplacingFor(manager, 2, 0, 0, null, -1L, true);
            DeviceResourceDownloadManager.postDelayedMessageFor(manager, 4, 0, 0, null, 0L);
        } else if (intent.getAction().equals("android.bluetooth.settings.action.FASTCONNECT_MODIFICATION_COMPLETED")) {
            String deviceId = intent.getStringExtra("deviceId");
            DeviceResourceDownloadManager.postDelayedMessageReplacingFor(manager, 6, 0, 0, deviceId, 0L, true);
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            // Other network states, or a missing network info extra, post nothing.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                DeviceResourceDownloadManager.postDelayedMessageFor(manager, 1, 0, 0, null, 2000L);
            }
        }
    }
}
