/*
 * Receives the Wi-Fi P2P channel-disconnected callback and only logs it; no channel is
 * reinitialized and no owner state changes here.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class P2pInitListener implements WifiP2pManager.ChannelListener {
    final EasyTetherCoreManager owner;

    P2pInitListener(EasyTetherCoreManager easyTetherCoreManager) {
        this.owner = easyTetherCoreManager;
    }

    @Override
    public void onChannelDisconnected() {
        Log.d("EasyTetherCoreManager", "onChannelDisconnected: ");
    }
}
