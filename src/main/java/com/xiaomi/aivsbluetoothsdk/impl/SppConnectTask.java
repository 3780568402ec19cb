/*
 * Starts an SPP connection for a device that needs a mandatory update, run as a task that reaches
 * the Bluetooth manager through its CommunicationWayCallback owner.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class SppConnectTask implements Runnable{

    final BluetoothDeviceExt extDevice;
    final CommunicationWayCallback owner;

    SppConnectTask(CommunicationWayCallback cwc,BluetoothDeviceExt device){
        this.owner = cwc;
        this.extDevice = device;
    }
    @Override
    public void run() {
        XLog.i("BluetoothBle","-notifyDeviceCommunicationWay- MandatoryUpdate, need to connect spp.");
        // The waiting-for-update flag is set before the lookup. It stays set even when no
        // BluetoothDeviceInfo is found and no connection is started.
        extDevice.setIsWaitingForUpdate(true);
        // The BluetoothBle is reached through the owner's field rather than a reference of the
        // task's own.
        ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(owner.bluetoothBle).getConnectDeviceManager();
        BluetoothDeviceInfo deviceInfo = connectDeviceManager.getBluetoothDeviceInfo(extDevice);
        if(deviceInfo != null) {
            BluetoothBle.getBluetoothManager(owner.bluetoothBle).getBluetoothSpp().connectSppDevice(deviceInfo);
        }
    }
}
