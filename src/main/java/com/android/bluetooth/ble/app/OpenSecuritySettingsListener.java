/*
 * Dialog button handler bound to one activity and one device. A click deletes the stored settings
 * for the device's address. If that address is the stored unlock address, it also opens the
 * security Bluetooth settings screen. The activity always finishes afterward.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class OpenSecuritySettingsListener implements DialogInterface.OnClickListener {
   BluetoothDevice device;
   MiuiBleAppAlertActivity activity;

    OpenSecuritySettingsListener(MiuiBleAppAlertActivity activity, BluetoothDevice device) {
        this.activity=activity;
        this.device = device;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Settings are deleted before the comparison, whether or not the device is the unlock
        // device.
        MiuiBleAppAlertActivity.getStore(activity).deleteDeviceSettings(device.getAddress());
        String unlockAddress = BleSettingsStore.getUnlockAddress(activity);
        // A null stored unlock address compares false, so no settings screen opens.
        if (device.getAddress().equals(unlockAddress)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.android.settings.MiuiSecurityBluetoothSettings");
                // The extra selects the fragment that the settings activity displays.
                intent.putExtra(":android:show_fragment", "com.android.settings.MiuiSecurityBluetoothSettingsFragment");
                activity.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only logged; the finish() below still runs.
                Log.e(MiuiBleAppAlertActivity.getTag(), "onClick: ", e);
            }

        }
        activity.finish();
    }
}
