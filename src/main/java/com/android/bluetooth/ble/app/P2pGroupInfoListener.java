/*
 * Receives the current Wi-Fi P2P group and passes its network name and frequency to the manager. A
 * null group is skipped.
 */
package com.android.bluetooth.ble.app;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

class P2pGroupInfoListener implements WifiP2pManager.GroupInfoListener {
   final EasyTetherCoreManager manager;

   P2pGroupInfoListener(EasyTetherCoreManager manager) {
      this.manager = manager;
   }

   @Override
   public void onGroupInfoAvailable(WifiP2pGroup group) {
      if (group != null) {
         EasyTetherCoreManager.updateP2pGroupInfo(this.manager, group.getNetworkName(), group.getFrequency());
      }

   }
}
