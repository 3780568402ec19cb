/*
 * Keeps the A2DP and headset proxies of BluetoothEdr in step with the profile service. Connecting
 * stores the proxy by profile id, and disconnecting clears it and resets profile status on
 * connected devices.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.List;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BluetoothEdr edr;

    ProfileServiceListener(BluetoothEdr edr) {
        this.edr = edr;
    }

    @Override
    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        XLog.i("BluetoothEdr", "------------onServiceConnected--------profile=" + i);
        // Profile ids 2 and 1 are BluetoothProfile.A2DP and HEADSET; any other profile is ignored.
        if (2 == i) {
            BluetoothEdr.setBluetoothA2dp(this.edr,(BluetoothA2dp) bluetoothProfile);
        } else if (1 == i) {
            BluetoothEdr.setBluetoothHfp(this.edr,(BluetoothHeadset) bluetoothProfile);
        }
    }

    @Override
    public void onServiceDisconnected(int i) {
        XLog.i("BluetoothEdr", "------------onServiceDisconnected--------");
        if (2 == i) {
            BluetoothEdr.setBluetoothA2dp(this.edr,null);
        } else if (1 == i) {
            BluetoothEdr.setBluetoothHfp(this.edr,null);
        }
        // Every connected device gets A2DP and HFP status 0, whichever of the two profiles went
        // away.
        for (BluetoothDeviceInfo devices : (List<BluetoothDeviceInfo>) BluetoothEdr.getEngineImpl(this.edr).getConnectDeviceManager().getConnectedDevices()) {
            devices.setA2dpStatus(0);
            devices.setHfpStatus(0);
        }
    }

}
