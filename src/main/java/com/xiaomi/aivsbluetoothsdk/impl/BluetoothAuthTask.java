/*
 * Drives device authentication retries. Each run sends an auth request through the shared
 * BluetoothAuth, and on success reschedules that object's BLE and SPP auth tasks on the main
 * handler to run again three seconds later. Too many runs or a failed send clears the auth state
 * and reports the failure.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class BluetoothAuthTask implements Runnable {
    final BluetoothAuth auth;
    private BluetoothDeviceInfo deviceInfo;
    /**
     * Counts runs since construction or since the last failure; handleAuthFailure sets it back to
     * 0.
     */
    private int retryCount;

    BluetoothAuthTask(BluetoothAuth auth, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.auth = auth;
        this.deviceInfo = bluetoothDeviceInfo;
        this.retryCount = 0;
    }

    @Override
    public void run() {
        if (this.deviceInfo != null) {
            this.retryCount++;
            // The counter is raised before this check, so runs 1 to 3 send a request and run 4
            // (counter 4) fails without sending.
            if (this.retryCount > 3) {
                XLog.w("BluetoothAuth", "-AuthBtDeviceTask- mAuthCount over limit......");
                handleAuthFailure();
            } else if (this.auth.startAuthDeviceProcess(this.deviceInfo) != 0) {
                XLog.w("BluetoothAuth", "-AuthBtDeviceTask- send data failed......");
                handleAuthFailure();
            } else {
                // A result of 0 from startAuthDeviceProcess means the send worked. Removing before
                // posting leaves one pending copy of each task, due in 3000 ms.
                if (BluetoothAuth.getAuthBleDeviceTask(this.auth) != null) {
                    CommonUtil.getMainHandler().removeCallbacks(BluetoothAuth.getAuthBleDeviceTask(this.auth));
                    CommonUtil.getMainHandler().postDelayed(BluetoothAuth.getAuthBleDeviceTask(this.auth), 3000);
                }
                if (BluetoothAuth.getAuthSppDeviceTask(this.auth) != null) {
                    CommonUtil.getMainHandler().removeCallbacks(BluetoothAuth.getAuthSppDeviceTask(this.auth));
                    CommonUtil.getMainHandler().postDelayed(BluetoothAuth.getAuthSppDeviceTask(this.auth), 3000);
                }
            }
        }
    }

    private void handleAuthFailure() {
        // The state is cleared and both scheduled tasks are cancelled before the failure is
        // reported, so no retry fires after authDeviceFailed.
        this.retryCount = 0;
        BluetoothAuth.setRandomData(this.auth, null);
        if (BluetoothAuth.getAuthBleDeviceTask(this.auth) != null) {
            CommonUtil.getMainHandler().removeCallbacks(BluetoothAuth.getAuthBleDeviceTask(this.auth));
            BluetoothAuth.setAuthBleDeviceTask(this.auth, null);
        }
        if (BluetoothAuth.getAuthSppDeviceTask(this.auth) != null) {
            CommonUtil.getMainHandler().removeCallbacks(BluetoothAuth.getAuthSppDeviceTask(this.auth));
            BluetoothAuth.setAuthSppDeviceTask(this.auth, null);
        }
        XLog.w("BluetoothAuth", "-AuthDeviceTask- auth device failed.");
        this.auth.authDeviceFailed(this.deviceInfo.getDeviceExt());
    }
}
