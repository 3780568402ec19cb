/*
 * Runnable started by MiuiApplication.onCreate that compares the device name with the
 * supported-device feature entry and writes the virtual call settings to match.
 */
package com.android.bluetooth.ble;

import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import miui.util.FeatureParser;

class VirtualCallCheckTask implements Runnable {
    final MiuiApplication application;

    VirtualCallCheckTask(MiuiApplication miuiApplication) {
        this.application = miuiApplication;
    }

    public void run() {
        String name = SystemProperties.get("ro.product.device", "");
        // Virtual calls stay enabled only when the feature list names this device.
        String supportedDevice = FeatureParser.getString("support_virtual_call");
        if (supportedDevice == null || !supportedDevice.equals(name)) {
            Log.i("MiuiApplication", "Runnable: bluetooth_call_enable to 0");
            Settings.Secure.putInt(this.application.getContentResolver(), "bluetooth_call_enable", 0);
            return;
        }
        // On a match the version becomes 1, and bluetooth_call_enable is set to 1 only if it is
        // not already 0, so an earlier 0 persists.
        MiuiApplication.updateVirtualCallVersion(this.application, 1);
    }
}
