/*
 * Handles one bond-state broadcast off the receiver thread. It reads the device extra, and if the
 * connect-device manager knows that device, it updates the device's type and bond reason and
 * passes the bond state to the shared BluetoothBase.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class BondStateTask implements Runnable {

    final BluetoothStateReceiver receiver;
    final Intent intent;

    BondStateTask(BluetoothStateReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }


    @Override
    public void run() {

        BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // Check that we received a valid BluetoothDevice
        if (device != null) {
            // The bond state is read from the device when the thread runs, not from the intent
            // extra.
            int bondState = device.getBondState();

            BluetoothDeviceInfo deviceInfo = BluetoothBase.getEngineImpl(receiver.base).getConnectDeviceManager()
                    .getBluetoothDeviceInfo(device);
            if (deviceInfo != null) {
                deviceInfo.setType(device.getType());
                // A missing reason extra is stored as 0. The reason is set before onBondStatus, so
                // the stored info already holds it when that callback runs.
                deviceInfo.setBondReason(intent.getIntExtra("android.bluetooth.device.extra.REASON", 0));
                XLog.d("BluetoothBase", "name: " + device.getName() + " type: " + device.getType()
                        + " address: " + device.getAddress() + " bond state: " + bondState
                        + " bond reason: " + deviceInfo.getBondReason());

                receiver.base.onBondStatus(deviceInfo.getDeviceExt(), bondState);

            }
        }
    }
}
