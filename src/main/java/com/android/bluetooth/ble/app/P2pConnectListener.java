/*
 * Logs the result of a hotspot join request, tagged with the target address.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/** Result of joining a car's hotspot as a P2P group client; the connection itself arrives as a broadcast. */
class P2pConnectListener implements WifiP2pManager.ActionListener {
    final EasyTetherCoreManager owner;
    /**
     * The address appears only in the log lines.
     */
    final String address;

    P2pConnectListener(EasyTetherCoreManager owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void onSuccess() {
        Log.d("EasyTetherCoreManager", "connectHotspotWithGC onSuccess: " + this.address);
    }

    @Override
    public void onFailure(int reason) {
        Log.e("EasyTetherCoreManager", "connectHotspotWithGC onFailure: " + this.address + " reason " + reason);
    }
}
