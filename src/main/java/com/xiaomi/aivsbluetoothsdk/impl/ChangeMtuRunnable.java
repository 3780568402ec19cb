/*
 * Settles the outcome of a BLE MTU change for one device in at most two runs, using the
 * change-pending and notify flags kept on the BluetoothBle instance. On the first run it passes
 * the current MTU state to handleMtuResult, unless a change is still pending with no notification
 * yet; in that case it only advances its stage. A later run treats that wait as timed out and
 * forces an MTU of 256.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class ChangeMtuRunnable implements Runnable {
    final BluetoothBle bluetooth;
    private BluetoothDeviceInfo deviceInfo;
    /**
     * 0 until the first check, then 1 once a pending change without notification was seen; it
     * never returns to 0.
     */
    private int stage;

    ChangeMtuRunnable(BluetoothBle ble, BluetoothDeviceInfo deviceInfo) {
        this.bluetooth = ble;
        this.deviceInfo = deviceInfo;
        stage = 0;
    }

    @Override
    public void run() {
        // With null device info a run does nothing, and stage stays where it was.
        if (deviceInfo != null) {
            XLog.d("BluetoothBle", "-onBleConnection- mStage : " + stage +
                    " ,isChangeMtu : " + BluetoothBle.isChangeMtu(bluetooth) + " , isMtuNotify : " + BluetoothBle.isMtuNotify(bluetooth));
            if (stage == 0) {
                XLog.d("BluetoothBle", "-ChangeMtuRunnable- isChangeMtu : " + BluetoothBle.isChangeMtu(bluetooth) + " to 512");
                if (BluetoothBle.isChangeMtu(bluetooth) && !BluetoothBle.isMtuNotify(bluetooth)) {
                    stage = 1;
                    return;
                }
                if (BluetoothBle.isMtuNotify(bluetooth)) {
                    // The notify flag is consumed here, so a later check starts from false.
                    BluetoothBle.setMtuNotify(bluetooth, false);
                }
                BluetoothBle.handleMtuResult(bluetooth, deviceInfo);
            } else {
                // Timed out waiting for the MTU change: fall back to 256
                XLog.w("BluetoothBle", "-ChangeMtuRunnable- time out.");
                BluetoothBle.setChangeMtu(bluetooth, false);
                BluetoothBle.setMtu(bluetooth, 256);
                BluetoothBle.handleMtuResult(bluetooth, deviceInfo);
            }
        }
    }
}
