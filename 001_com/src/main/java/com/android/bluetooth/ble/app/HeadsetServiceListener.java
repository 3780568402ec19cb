package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * Records the headset and LE Audio profile proxies as they connect, and tracks whether each is
 * connected.
 */
class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
    final HeadsetIconShowManager owner;

    HeadsetServiceListener(HeadsetIconShowManager obj) {
        this.owner = obj;
    }

    @Override
    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        Log.d("HeadsetIconShowManager", "mProfileServiceListener onServiceConnected " + i);
        if (i == BluetoothProfile.HEADSET) {
            HeadsetIconShowManager.setHeadsetProfile((BluetoothHeadset) bluetoothProfile);
            HeadsetIconShowManager.setHeadsetConnected(true);
        } else if (i == BluetoothProfile.LE_AUDIO) {
            HeadsetIconShowManager.setLeAudioProfile((BluetoothLeAudio) bluetoothProfile);
            HeadsetIconShowManager.setLeAudioConnected(true);
        }
    }

    @Override
    public void onServiceDisconnected(int i) {
        Log.d("HeadsetIconShowManager", "mProfileServiceListener onServiceDisconnected " + i);
        if (i == BluetoothProfile.HEADSET) {
            HeadsetIconShowManager.setHeadsetConnected(false);
        } else if (i == BluetoothProfile.LE_AUDIO) {
            HeadsetIconShowManager.setLeAudioConnected(false);
        }
    }
}
