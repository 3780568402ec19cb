/*
 * Runnable that forwards the service UUIDs found for a device to the EDR component of the
 * BluetoothBase's engine, so that handling runs wherever this task is posted.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.os.ParcelUuid;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;

class UuidDiscoveryTask implements Runnable {
    final BluetoothBase base;
    final BluetoothDeviceInfo deviceInfo;
    final ParcelUuid[] uuids;

    UuidDiscoveryTask(BluetoothBase bluetoothBase, BluetoothDeviceInfo bluetoothDeviceInfo, ParcelUuid[] parcelUuidArr) {
        this.base = bluetoothBase;
        this.deviceInfo = bluetoothDeviceInfo;
        this.uuids = parcelUuidArr;
    }

    @Override
    public void run() {
        BluetoothBase.getEngineImpl(this.base).getBluetoothEdr().onDeviceUuidsDiscovery(this.deviceInfo, this.uuids);
    }
}
