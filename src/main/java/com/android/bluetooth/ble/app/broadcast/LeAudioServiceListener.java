/*
 * Receives the LE Audio profile proxy and publishes it, with a connected flag, through static
 * setters on BluetoothPluginHelperService. It logs under that class's name rather than the
 * MiuiBleAdvertiseService tag.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class LeAudioServiceListener implements BluetoothProfile.ServiceListener {
    final BluetoothPluginHelperService service;

    LeAudioServiceListener(BluetoothPluginHelperService bluetoothPluginHelperService) {
        this.service = bluetoothPluginHelperService;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        Log.d("BluetoothPluginHelperService", "mLeAudioServiceListener onServiceConnected");
        BluetoothPluginHelperService.setOnServiceConnected(true);
        // The cast ignores profile, so this listener must only be passed to a request for the LE
        // Audio profile.
        BluetoothPluginHelperService.setBluetoothLeAudioProxy((BluetoothLeAudio) bluetoothProfile);
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceDisconnected(int profile) {
        Log.d("BluetoothPluginHelperService", "mLeAudioServiceListener onServiceDisconnected");
        // Only the connected flag is cleared; the last proxy stays stored, so readers must check
        // the flag first.
        BluetoothPluginHelperService.setOnServiceConnected(false);
    }
}
