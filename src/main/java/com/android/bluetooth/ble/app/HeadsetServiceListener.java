/*
 * Passes profile proxy callbacks into static state on HeadsetIconShowManager: connecting HEADSET
 * or LE_AUDIO stores its proxy and sets its connected flag, while disconnecting only clears the
 * flag.
 */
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
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.d("HeadsetIconShowManager", "mProfileServiceListener onServiceConnected " + profile);
        // Each cast holds because the framework passes a proxy of the type that matches the
        // profile id; other profile ids are logged and ignored.
        if (profile == BluetoothProfile.HEADSET) {
            HeadsetIconShowManager.setHeadsetProfile((BluetoothHeadset) proxy);
            HeadsetIconShowManager.setHeadsetConnected(true);
        } else if (profile == BluetoothProfile.LE_AUDIO) {
            HeadsetIconShowManager.setLeAudioProfile((BluetoothLeAudio) proxy);
            HeadsetIconShowManager.setLeAudioConnected(true);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        Log.d("HeadsetIconShowManager", "mProfileServiceListener onServiceDisconnected " + profile);
        // The proxy stored at connect time is not replaced here; only the connected flag changes.
        if (profile == BluetoothProfile.HEADSET) {
            HeadsetIconShowManager.setHeadsetConnected(false);
        } else if (profile == BluetoothProfile.LE_AUDIO) {
            HeadsetIconShowManager.setLeAudioConnected(false);
        }
    }
}
