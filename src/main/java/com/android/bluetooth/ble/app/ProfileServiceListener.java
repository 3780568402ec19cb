/*
 * Profile listener that stores the A2DP and headset proxies through MiuiFastConnectService's
 * static setters and flips each profile's connected flag on connect and disconnect; other profile
 * ids are only logged.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {

    final MiuiFastConnectService service;

    ProfileServiceListener(MiuiFastConnectService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(int profileId, BluetoothProfile profile) {
        Log.d("MiuiFastConnectService", "mProfileServiceListener onServiceConnected" + profileId);
        switch (profileId) {
            case BluetoothProfile.A2DP:
                MiuiFastConnectService.setBluetoothA2dp((BluetoothA2dp) profile);
                MiuiFastConnectService.setBluetoothA2dpConnected(true);
                break;
            case BluetoothProfile.HEADSET:
                MiuiFastConnectService.setBluetoothHeadset((BluetoothHeadset) profile);
                MiuiFastConnectService.setBluetoothHeadsetConnected(true);
                break;
        }

    }

    @Override
    public void onServiceDisconnected(int profileId) {
        Log.d("MiuiFastConnectService", "mProfileServiceListener onServiceDisconnected" + profileId);
        switch (profileId) {
            // On disconnect only the flag is cleared; the proxy setter is not called, so the last
            // proxy stays stored.
            case BluetoothProfile.A2DP:
                MiuiFastConnectService.setBluetoothA2dpConnected(false);
                break;
            case BluetoothProfile.HEADSET:
                MiuiFastConnectService.setBluetoothHeadsetConnected(false);
                break;
        }
    }
}
