/*
 * Listens for loss of the Wi-Fi P2P framework channel; the callback only writes a debug log entry.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class P2pChannelListener implements WifiP2pManager.ChannelListener {
   final EasyTetherCoreManager manager;

   P2pChannelListener(EasyTetherCoreManager manager) {
      this.manager = manager;
   }

   @Override
   public void onChannelDisconnected() {
      Log.d("EasyTetherCoreManager", "onChannelDisconnected: ");
   }
}
