/*
 * Tracks Wi-Fi in the same way as the cellular callback. On each availability change it stores the
 * new Wi-Fi flag on the broadcast manager and then asks the manager to refresh its broadcast, so a
 * change on either network ends in the same refresh call.
 */
package app.bridenex;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "BrideNexBroadcastManager";

    WifiNetworkCallback(BrideNexBroadcastManager brideNexBroadcastManager) {
        this.manager = brideNexBroadcastManager;
    }

    @Override
    public void onAvailable(Network network) {
        Log.d(TAG, "Wifi Network Callback onAvailable, isCellularAvailable: " +
                     BrideNexBroadcastManager.getCellularAvailable(manager));
        BrideNexBroadcastManager.setWifiAvailable(manager, true);
        manager.refreshBroadcast();
    }

    @Override
    public void onLost(Network network) {
        Log.d(TAG, "Wifi Network Callback onLost, isCellularAvailable: " +
                     BrideNexBroadcastManager.getCellularAvailable(manager));
        // Losing Wi-Fi clears only the Wi-Fi flag; the cellular flag keeps its own value.
        BrideNexBroadcastManager.setWifiAvailable(manager, false);
        manager.refreshBroadcast();
    }

    final BrideNexBroadcastManager manager;
}
