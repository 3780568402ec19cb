/*
 * Tracks whether a cellular network is available and asks the broadcast manager to refresh its
 * broadcast whenever that changes. In both the available and lost callbacks, the manager's
 * cellular flag is set before refreshBroadcast is called.
 */
package app.bridenex;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

class CellularNetworkCallback extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "BrideNexBroadcastManager";

    CellularNetworkCallback(BrideNexBroadcastManager brideNexBroadcastManager) {
        super();
        this.manager = brideNexBroadcastManager;
    }

    @Override
    public void onAvailable(Network network) {
        // The Wi-Fi flag is only logged here; cellular callbacks never change it.
        Log.d(TAG, "Cellular Network Callback onAvailable, isWifiAvailable: " +
                     BrideNexBroadcastManager.getWifiAvailable(manager));
        BrideNexBroadcastManager.setCellularAvailable(manager, true);
        manager.refreshBroadcast();
    }

    @Override
    public void onLost(Network network) {
        Log.d(TAG, "Cellular Network Callback onLost, isWifiAvailable: " +
                     BrideNexBroadcastManager.getWifiAvailable(manager));
        BrideNexBroadcastManager.setCellularAvailable(manager, false);
        manager.refreshBroadcast();
    }

    final BrideNexBroadcastManager manager;
}
