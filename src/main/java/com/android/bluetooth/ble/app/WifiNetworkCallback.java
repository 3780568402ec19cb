/*
 * Network callback that stores each newly available network on the tether manager and resets it to
 * null when a network is lost.
 */
package com.android.bluetooth.ble.app;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

/** Keeps EasyTetherCoreManager's current Wi-Fi network, which isWifiConnected looks up. */
class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    final EasyTetherCoreManager manager;

    WifiNetworkCallback(EasyTetherCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAvailable(Network network) {
        Log.d("EasyTetherCoreManager", "wifi network available " + network);
        EasyTetherCoreManager.setNetwork(this.manager, network);
    }

    @Override
    public void onLost(Network network) {
        Log.d("EasyTetherCoreManager", "wifi network lost " + network);
        // The lost network is not compared with the stored one, so any loss clears it.
        EasyTetherCoreManager.setNetwork(this.manager, null);
    }
}
