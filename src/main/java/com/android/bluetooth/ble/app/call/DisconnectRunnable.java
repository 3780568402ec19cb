/*
 * Runs on the UI thread to build a BleCallDevice from a found VirtualCallDevice and pass it to the
 * fragment through callUpdateBleDevice.
 */
package com.android.bluetooth.ble.app.call;

import android.util.Log;

import com.xiaomi.bluetooth.virtualCall.VirtualCallDevice;

import contact.BleCallDevice;

class DisconnectRunnable implements Runnable {
    final VirtualCallDevice device;
    final DeviceFoundCallback callback;

    DisconnectRunnable(DeviceFoundCallback callback, VirtualCallDevice virtualCallDevice) {
        this.callback = callback;
        this.device = virtualCallDevice;
    }

    @Override
    public void run() {
        Log.d("HyperCallPreferenceFragment", "runOnUiThread()");
        // Every constructor argument is copied from the device except the fifth, which is fixed to
        // "disconnect".
        HyperCallPreferenceFragment.callUpdateBleDevice(this.callback.fragment, new BleCallDevice(this.device.getAddress(), this.device.getName(), this.device.getPhoneNumber(), this.device.getDeviceType(), "disconnect", this.device.getStatus(), this.device.getCapabilities(), this.device.getProfile()));
    }
}
