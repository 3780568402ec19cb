/*
 * Runs fragment actions on the handler's thread. Message 300 refreshes the device list and then
 * starts a scan if config allows it and none is running. Message 301 checks the cloud
 * configuration and logs any exception it throws.
 */
package com.android.bluetooth.ble;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DevicePickerHandler extends Handler {
    final DevicePickerFragment fragment;

    DevicePickerHandler(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 300:
                DevicePickerFragment.refreshDevices(this.fragment);
                // beginScan is skipped while the state is SCANNING, so repeated 300 messages do
                // not restart a running scan.
                if (DevicePickerFragment.isConfigAllowed(this.fragment) && DevicePickerFragment.getScanState(this.fragment) != DevicePickerFragment.State.SCANNING) {
                    DevicePickerFragment.beginScan(this.fragment);
                    break;
                }
                break;
            case 301:
                try {
                    DevicePickerFragment.checkCloudConfig(this.fragment);
                } catch (Exception e) {
                    Log.e("DevicePickerFragment", "error " + e);
                }
                break;
            default:
                break;
        }
        // Every message, including unknown codes, still reaches the base Handler afterwards.
        super.handleMessage(msg);
    }
}
