/*
 * Delayed task posted after a successful role switch. When run, it restarts the earbud log request
 * through the owner's transfer and prints and drops any exception, so the looper thread keeps
 * running.
 */
package com.android.bluetooth.ble.app.headset;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

class RetryLogRequestTask implements Runnable {

    final RoleSwitchCallback owner;

    final BluetoothDeviceExt device;

    RetryLogRequestTask(RoleSwitchCallback owner, BluetoothDeviceExt bluetoothDeviceExt) {
        this.owner = owner;
        this.device = bluetoothDeviceExt;
    }

    @Override
    public void run() {
        try {
            HeadsetLogTransfer.startEarbudLog(owner.transfer, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
