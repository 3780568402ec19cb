/*
 * Decides on a separate thread whether a device that reported its pid and vid should be tracked
 * for OTA. If it qualifies, the task stores the pair and queues message 206 for the device's
 * address after 5 ms.
 */
package com.android.bluetooth.ble.app.mihandle;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

class DeviceCheckTask implements Runnable {

    final String pid;
    final String vid;
    final BluetoothDevice device;

    final OtaReceiver receiver;

    DeviceCheckTask(OtaReceiver receiver, String pid, String vid, BluetoothDevice device) {
        this.receiver = receiver;
        this.pid = pid;
        this.vid = vid;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            // && binds tighter than ||, so the config file is read only when the pair is not vid
            // 1528 with pid 377.
            if (!TextUtils.isEmpty(this.pid) && this.pid.equals("377") && !TextUtils.isEmpty(this.vid) && this.vid.equals("1528") || receiver.service.isDeviceInFirmwareFile(this.vid, this.pid)) {
                receiver.service.savePidVid(this.device.getAddress(), receiver.service.context, this.vid, this.pid);
                receiver.service.sendMessage(206, 5, this.device.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
