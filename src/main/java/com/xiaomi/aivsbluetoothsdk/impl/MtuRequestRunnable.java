/*
 * Asks a GATT connection for a new MTU when run. On success, the result arrives later through the
 * GATT callback's onMtuChanged.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class MtuRequestRunnable implements Runnable {

    final BluetoothBle bluetoothBle;
    final int blockSize;
    final BluetoothGatt gatt;
    final BluetoothDeviceInfo deviceInfo;

    MtuRequestRunnable(BluetoothBle bluetoothBle, int blockSize, BluetoothGatt bluetoothGatt, BluetoothDeviceInfo bluetoothDeviceInfo){
        this.bluetoothBle = bluetoothBle;
        this.blockSize = blockSize;
        this.gatt = bluetoothGatt;
        this.deviceInfo = bluetoothDeviceInfo;
    }
    @Override
    public void run() {
        XLog.i("BluetoothBle", "setBleDataBlockSize blockSize " + blockSize);
        // When requestMtu returns false the request was not started and no onMtuChanged follows,
        // so the owner is told at once, with the unchanged block size and status 4115.
        boolean ret = gatt.requestMtu(blockSize);
        if (!ret) {
            XLog.e("BluetoothBle", "setBleDataBlockSize size:" + blockSize + "failed");
            bluetoothBle.onBleDataBlockChanged(deviceInfo, BluetoothBle.getWriteDataBlockSize(bluetoothBle), 4115);
        }
    }
}
