/*
 * Receives the outcome of a WifiP2pManager action that its logs call removeGroup. On success it
 * turns off AP GC mode through the owner's MIUI Wi-Fi manager; on failure it only logs.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class VirtualAddressCallback implements WifiP2pManager.ActionListener {
    final  EasyTetherCoreManager owner;
    VirtualAddressCallback(EasyTetherCoreManager outer) {
        super();
        this.owner = outer;
    }
    @Override
    public void onFailure(int i) {
        Log.d("EasyTetherCoreManager", "removeGroup onFailure: ");
    }
    @Override
    public void onSuccess() {
        EasyTetherCoreManager.getMiuiWifiManager(this.owner).setApGcMode(false);
        Log.d("EasyTetherCoreManager", "removeGroup onSuccess: ");
    }
}
