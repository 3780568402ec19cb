/*
 * Deferred step posted by CommWayChangeCallback that opens the SPP connection for the looked-up
 * device info, or logs an error when that lookup found nothing.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class ConnectSppRunnable implements Runnable {
    /**
     * Supplies the parent's bluetoothBle, from which the manager and its SPP handler are fetched
     * when the task runs.
     */
    final CommWayChangeCallback parentCallback;
    final BluetoothDeviceInfo deviceInfo;
    final BluetoothDeviceExt deviceExt;

    ConnectSppRunnable(CommWayChangeCallback parent, BluetoothDeviceInfo info, BluetoothDeviceExt ext) {
        this.parentCallback = parent;
        deviceInfo = info;
        deviceExt = ext;
    }

    @Override
    public void run() {
        // A null info here comes from a failed lookup in CommWayChangeCallback.
        if (this.deviceInfo != null) {
            XLog.w("BluetoothBle", "-notifyDeviceCommunicationWay- Normal Work Mode, connect spp.");
            BluetoothBle.getManager(parentCallback.bluetoothBle).getBluetoothSpp().connectSppDevice(this.deviceInfo);
        } else {
            XLog.e("BluetoothBle", "notifyCommWayChangeOnConnectingCallBack Find device :" + deviceExt + " failed.");
        }
    }
}
