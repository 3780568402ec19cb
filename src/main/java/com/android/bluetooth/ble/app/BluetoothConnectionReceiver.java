/*
 * Listens for headset profile connection-state broadcasts and, when a headset connects, asks the
 * owning ThirdPartAppConnectionManager for the device records matching that headset's address. It
 * then starts a connection service for each record through the manager's static access helpers.
 * The receiver holds no state beyond the manager it is built with.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

class BluetoothConnectionReceiver extends BroadcastReceiver {
    /**
     * All lookups and service starts go through this manager.
     */
    final ThirdPartAppConnectionManager manager;

    BluetoothConnectionReceiver(ThirdPartAppConnectionManager manager) {
        this.manager = manager;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent rxIntent) {
        String action = rxIntent.getAction();
        Log.d("MiuiThirdPartAppConnectionManager", "onReceive : " + action);
        if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
            // The device's address is the key matched against registered entries.
            BluetoothDevice bluetoothDevice = (BluetoothDevice) rxIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            int state = rxIntent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            // State 2 is BluetoothProfile.STATE_CONNECTED; other transitions are ignored.
            if (state == 2) {
                // Every service registered for this headset address is launched again each time it
                // connects.
                for (DeviceInfo deviceInfo : (List<DeviceInfo>) ThirdPartAppConnectionManager.accessFilterByAddress(this.manager, bluetoothDevice.getAddress())) {
                    ThirdPartAppConnectionManager.accessStartConnectionService(this.manager, deviceInfo);
                }
            }
        }
    }
}
