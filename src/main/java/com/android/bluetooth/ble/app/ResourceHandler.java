/*
 * Handler on a supplied looper that runs the resource download manager's work one message at a
 * time. It does nothing unless the provisioning check on the manager's service passes. Message 1
 * queues a device id and starts a download when none is running. The other codes hand log, check,
 * completion, version, sync and video requests to the manager or its service.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.bluetooth.plugin.ProvisionUtil2;

class ResourceHandler extends Handler {
    final DeviceResourceDownloadManager manager;

    public void handleMessage(Message msg) {
        if (!ProvisionUtil2.isReady(DeviceResourceDownloadManager.getService(manager))) {
            Log.e("MiuiDownloadManager", "provision not completed or clause not agreed!");
            return;
        }
        Log.d("MiuiDownloadManager", "handleMessage what: " + msg.what + ",arg1: " + msg.arg1);
        // Stays false unless `arg1` is non-zero.
        boolean z = false;
        switch (msg.what) {
            case 1:
                String deviceId = (String) msg.obj;
                // A null id, or the id already downloading, is not queued; an id already pending
                // is not added twice.
                if (deviceId != null && !deviceId.equals(DeviceResourceDownloadManager.getCurrentResource(manager))) {
                    if (!DeviceResourceDownloadManager.getPendingDevices(manager).contains(deviceId)) {
                        DeviceResourceDownloadManager.getPendingDevices(manager).add(deviceId);
                    }
                }
                Log.d("MiuiDownloadManager", "deviceId " + deviceId + " current " + DeviceResourceDownloadManager.getCurrentResource(manager) + " " + DeviceResourceDownloadManager.getPendingDevices(manager));
                // A download starts only when none is current and the queue is not empty, and only
                // for the head of the queue. A null id, such as the one posted on reconnect,
                // starts the head. A new id that is not at the head just waits its turn.
                if (DeviceResourceDownloadManager.getCurrentResource(manager) == null && DeviceResourceDownloadManager.getPendingDevices(manager).size() > 0) {
                    String deviceFirst = (String) DeviceResourceDownloadManager.getPendingDevices(manager).getFirst();
                    if (deviceId == null || deviceId.equals(deviceFirst)) {
                        if (msg.arg1 != 0) {
                            z = true;
                        }
                        DeviceResourceDownloadManager.dispatchDownloadResource(manager, deviceFirst, z);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                DeviceResourceDownloadManager.dispatchLogCursor(manager);
                return;
            case 3:
                DeviceResourceDownloadManager.dispatchCheckResource(manager, (ResourceRequest) msg.obj);
                return;
            case 4:
                // `arg1` of 0 means success; any other value means failure.
                boolean success = msg.arg1 == 0;
                DeviceResourceDownloadManager.dispatchDownloadComplete(manager, success);
                return;
            case 5:
                DeviceResourceDownloadManager.dispatchUpdateVersion(manager, (String) msg.obj, msg.arg1);
                return;
            case 6:
                DeviceResourceDownloadManager.dispatchSyncResources(manager, (String) msg.obj);
                return;
            case 8:
                DeviceResourceDownloadManager.getService(manager).downloadVideo((String) msg.obj);
                return;
            case 9:
                DeviceResourceDownloadManager.getService(manager).downloadVideoCommon((String) msg.obj);
                return;
            default:
                return;
        }
    }

    ResourceHandler(DeviceResourceDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }
}
