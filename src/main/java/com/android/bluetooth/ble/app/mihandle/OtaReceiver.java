/*
 * Handles the Bluetooth broadcasts registered by registerBleOtaReceiver and keeps the service's
 * per-device OTA state in step with them. Three branches act only on devices whose vid/pid pair is
 * stored. Unbonding drops that device's preferences and updater, an HID connection queues message
 * 206 after 4 seconds, and an HID or ACL disconnection releases the updater. Each of these three
 * also clears the device's version cache. Turning the adapter off releases every updater. A
 * PID_VID broadcast hands the reported pair to a DeviceCheckTask on a new thread, which decides
 * whether to store it.
 */
package com.android.bluetooth.ble.app.mihandle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import firmware.ota.OtaUpdateChecker;

import java.util.ArrayList;

class OtaReceiver extends BroadcastReceiver {
    /**
     * Also read by DeviceCheckTask, which reaches the service through this field.
     */
    final MiuiBleOTAService service;

    OtaReceiver(MiuiBleOTAService service) {
        this.service = service;
    }

    // android.content.BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d("MiuiBleOTAService", "BleOTAServiceReceiver action " + action);
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                // A missing extra defaults to BOND_NONE, which is treated like an unbond.
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                Log.d("MiuiBleOTAService", "bond state --> " + this.service.bondStateToString(bondState) + " device:" + device);
                // Any bond change of a saved device clears its version cache; only BOND_NONE also
                // removes its preferences and updater.
                if (this.service.isPidVidSaved(device.getAddress())) {
                    if (bondState == BluetoothDevice.BOND_NONE) {
                        this.service.removeDevicePrefs(device.getAddress());
                        this.service.removeFirmwareUpdateForDevice(device.getAddress());
                    }
                    OtaUpdateChecker.clearVersionCache(device.getAddress(), this.service.context);
                }
                // Runs for every device, saved or not; the setting is cleared only when it names
                // this device.
                this.service.clearFirmwareSetting(device);
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // STATE_OFF is also the default when the extra is missing.
                // Turning Bluetooth off releases every updater and clears the setting.
                if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_OFF) {
                    Log.d("MiuiBleOTAService", "mCloseBtTime" + System.currentTimeMillis());
                    if (this.service.firmwareUpdateMap != null && this.service.firmwareUpdateMap.size() > 0) {
                        // Iterate over a copy, entries are removed from the map inside the loop
                        for (String address : new ArrayList<>(this.service.firmwareUpdateMap.keySet())) {
                            this.service.removeFirmwareUpdateForDevice(address);
                        }
                    }
                    // Cleared even when no updater existed.
                    this.service.clearFirmwareSetting(null);
                }
            } else if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Intermediate states only clear the version cache.
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                Log.d("MiuiBleOTAService", "HID device newState = " + state + " device:" + device);
                // A connect queues 206 after 4000 ms, and sendDelayedMessage drops any earlier
                // pending 206, so repeated connects leave a single message.
                if (this.service.isPidVidSaved(device.getAddress())) {
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        this.service.sendMessage(206, 4000, device.getAddress());
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        this.service.removeFirmwareUpdateForDevice(device.getAddress());
                    }
                    OtaUpdateChecker.clearVersionCache(device.getAddress(), this.service.context);
                }
            } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                Log.d("MiuiBleOTAService", "disconnect device:" + device);
                // An ACL disconnect of a saved device releases its updater, like an HID
                // disconnect, but leaves its stored pair in place.
                if (this.service.isPidVidSaved(device.getAddress())) {
                    this.service.removeFirmwareUpdateForDevice(device.getAddress());
                    OtaUpdateChecker.clearVersionCache(device.getAddress(), this.service.context);
                }
            } else if ("miui.bluetooth.hid.profile.action.PID_VID".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                String pid = intent.getStringExtra("pid");
                String vid = intent.getStringExtra("vid");
                Log.d("MiuiBleOTAService", "receive device pid: " + pid + ", vid: " + vid);
                // The check may read the config file, so it runs on its own thread instead of
                // inside onReceive.
                new Thread(new DeviceCheckTask(this, pid, vid, device)).start();
            }
        } catch (Exception e) {
            // Any exception is printed and the broadcast is otherwise ignored.
            e.printStackTrace();
        }
    }
}
