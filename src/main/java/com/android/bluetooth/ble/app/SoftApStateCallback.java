/*
 * Forwards hotspot state from WifiManager to the tether manager. Frequency and bandwidth updates
 * go to the framework manager's channels. Every client list change updates the stored client count
 * first and is then passed on. Both forwards are skipped while the framework manager is null.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * The soft AP callback EasyTetherCoreManager registers while its hotspot is on: the hotspot's
 * frequency and bandwidth go to the channels waiting for them, its client list to the MAC maps.
 */
class SoftApStateCallback implements WifiManager.SoftApCallback {
    final EasyTetherCoreManager manager;

    SoftApStateCallback(EasyTetherCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInfoChanged(SoftApInfo info) {
        Log.d("EasyTetherCoreManager", "softAp info " + info);
        // An info without a positive frequency is dropped, so a report of 0 never reaches the
        // channels.
        if (info != null && info.getFrequency() > 0 && this.manager.mFrameworkManager != null) {
            this.manager.mFrameworkManager.updateSoftApInfoToChannels(info.getFrequency(), info.getBandwidth());
        }
    }

    @Override
    public void onConnectedClientsChanged(SoftApInfo info, List<WifiClient> clients) {
        Log.d("EasyTetherCoreManager", "softAp clients " + clients.size());
        // The count is stored before the null check, so it stays current even when nothing is
        // forwarded.
        EasyTetherCoreManager.setSoftApClientNums(this.manager, clients.size());
        if (this.manager.mFrameworkManager != null) {
            this.manager.mFrameworkManager.onWifiClientsChanged(clients);
        }
    }
}
