/*
 * Two-phase runnable for LE connection parameters on one device. A run with firstRun set only
 * clears the flag and reposts the runnable registered on the BluetoothBle instance 4000 ms later.
 * Any later run clears the updating-parameters flag and requests the fixed parameter set on the
 * device's GATT connection, logging the result.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class ConnectionParamRunnable implements Runnable {
    final  BluetoothBle bluetooth;
    private boolean firstRun;
    private BluetoothDeviceInfo deviceInfo;

    ConnectionParamRunnable(BluetoothBle ble, BluetoothDeviceInfo deviceInfo, boolean firstRun) {
        this.bluetooth = ble;
        this.deviceInfo = deviceInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // The first run only (re)arms the timer; the next run resets the parameters
        if (firstRun) {
            firstRun = false;
            // removeCallbacks drops every pending post of the registered runnable, so repeated
            // starts push the 4000 ms deadline back instead of queuing several runs.
            CommonUtil.getMainHandler().removeCallbacks(BluetoothBle.getConnectionParamRunnable(bluetooth));
            CommonUtil.getMainHandler().postDelayed(BluetoothBle.getConnectionParamRunnable(bluetooth), 4000L);
            XLog.d("BluetoothBle", "start update connection params timer ");
            return;
        }
        // The flag is cleared even when the device info or its GATT turns out to be null below.
        if (BluetoothBle.isUpdatingConnectionParams(bluetooth)) {
            BluetoothBle.setUpdatingConnectionParams(bluetooth, false);
        }
        if (deviceInfo != null) {
            BluetoothGatt gatt = deviceInfo.getGatt();
            if (gatt != null) {
                // The request result is only logged; nothing retries on failure.
                XLog.d("BluetoothBle", "reset le connection parameter " + BluetoothBle.requestLeConnectionParams(bluetooth, gatt, 48, 48, 0, 600, 0, 0));
            } else {
                XLog.d("BluetoothBle", "bluetoothGatt is null");
            }
        } else {
            XLog.e("BluetoothBle", "mDeviceInfo is null");
        }
    }
}
