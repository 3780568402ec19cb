/*
 * Receives the headset profile proxy from the Bluetooth adapter and stores it, with a connected
 * flag, in static state on MiuiBleAdvertiseService through its setters.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
    final MiuiBleAdvertiseService service;

    HeadsetServiceListener(MiuiBleAdvertiseService service2) {
        super();
        this.service = service2;
    }

    @Override  // android.bluetooth.BluetoothProfile$ServiceListener
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.d(MiuiBleAdvertiseService.getTag(), "mHeadsetServiceListener onServiceConnected");
        MiuiBleAdvertiseService.setHeadsetConnected(true);
        // The proxy is cast without checking profile, so this listener must only be registered for
        // the headset profile.
        MiuiBleAdvertiseService.setHeadset((BluetoothHeadset) proxy);
    }

    @Override  // android.bluetooth.BluetoothProfile$ServiceListener
    public void onServiceDisconnected(int profile) {
        Log.d(MiuiBleAdvertiseService.getTag(), "mHeadsetServiceListener onServiceDisconnected");
        // On disconnect only the flag is cleared and the stored proxy stays, so callers must test
        // the flag before using it.
        MiuiBleAdvertiseService.setHeadsetConnected(false);
    }
}
