/*
 * Handles creation results for the cellular tether channel. On success, a device that is not a
 * tablet sends one opening message over the new channel, an acknowledgement to car devices and a
 * set message with 0 otherwise, then marks the peer as supported; failures are only logged.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.Packet;

public class CellularChannelListener extends DefaultChannelListener2 {
   final EasyTetherFrameworkManager manager;

   public CellularChannelListener(EasyTetherFrameworkManager manager) {
      super(manager);
      this.manager = manager;
   }

   @Override
   public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int errorCode) {
      Log.e("EasyTetherFrameworkManager", "onCelluarChannelCreateFailed deviceId: " + deviceId + " serviceName: " + serviceName + " channelId: " + channelId + " errorCode " + errorCode);
   }

   @Override
   public void onChannelCreateSuccess(Channel channel) {
      Log.d("EasyTetherFrameworkManager", "onCelluarChannelCreateSuccess(): Celluar Tether onChannelCreateSuccess ,deviceId: " + channel.getDeviceId() + ",channelId: " + channel.getChannelId() + ",role: " + channel.getChannelRole());

      try {
         // Without a networking manager nothing is sent and the peer flag is left unchanged.
         if (EasyTetherFrameworkManager.accessNetworkingManager(this.manager) == null) {
            Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
            return;
         }

         if (EasyTetherUtils.isNotTablet()) {
            byte[] message = this.manager.isCarDevice(channel.getDeviceId()) ? EasyTetherUtils.buildAckMessage() : EasyTetherUtils.buildSetMessage((byte)0);
            Packet packet = EasyTetherFrameworkManager.accessCreatePacket(this.manager, message);
            channel.send(packet);
            // Set only after send returns, so a send that throws leaves the flag as it was and the
            // exception is printed below.
            EasyTetherFrameworkManager.accessSetPeerSupported(this.manager, true);
            Log.d("EasyTetherFrameworkManager", "prepare disconnect current network.");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
