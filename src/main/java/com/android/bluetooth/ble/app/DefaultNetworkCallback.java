/*
 * Reacts to any default-network event by asking the manager's framework manager to resend its
 * service info; the callback keeps no state of its own.
 */
package com.android.bluetooth.ble.app;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The phone's default network decides the network capability easy tether publishes (cellular,
 * Wi-Fi or none): each change publishes the service info again.
 */
class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    final EasyTetherCoreManager manager;

    DefaultNetworkCallback(EasyTetherCoreManager manager) {
        this.manager = manager;
    }

    private void update() {
        // The framework manager may be null, and then the event is dropped.
        if (this.manager.mFrameworkManager != null) {
            this.manager.mFrameworkManager.sendServiceInfoUpdate();
        }
    }

    @Override
    public void onAvailable(Network network) {
        update();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Capability changes also trigger a resend, so a transport change on the same network is
        // published too.
        update();
    }

    @Override
    public void onLost(Network network) {
        update();
    }
}
