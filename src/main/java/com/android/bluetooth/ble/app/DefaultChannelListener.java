/*
 * Receives channel events for the tether manager and updates its state through static accessors.
 * Incoming channels are confirmed, received packets go to the manager, a failed creation during a
 * retry schedules a delayed reconnect, and releasing the tethering channel clears the manager's
 * channel state and may start a pending connection.
 */
package com.android.bluetooth.ble.app;

import android.os.Message;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;

public class DefaultChannelListener implements ChannelListener {
   final EasyTetherFrameworkManager manager;

   public DefaultChannelListener(EasyTetherFrameworkManager manager) {
      this.manager = manager;
   }

   @Override
   public void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) {
      Log.d("EasyTetherFrameworkManager", "DefaultChannelListener onChannelConfirm():  deviceId: " + deviceId + " serviceName: " + serviceName.toString() + " channelId: " + channelId + " confirmInfo type: " + confirmInfo.toString() + " medium type: " + confirmInfo.getMediumType());

      try {
         EasyTetherFrameworkManager.accessChannelManager(this.manager).confirmChannel(channelId, 0);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int errorCode) {
      Log.e("EasyTetherFrameworkManager", "onChannelCreateFailed deviceId: " + deviceId + " serviceName: " + serviceName + " channelId: " + channelId + " errorCode " + errorCode);
      // The error code is stored before the retry check, so it is recorded even when no reconnect
      // follows.
      EasyTetherFrameworkManager.accessSetLastErrorType(this.manager, errorCode);
      // A reconnect is scheduled only while retrying and not already reconnecting, and the retry
      // flag is cleared first so it happens once. Message 131 is dropped and message 130, carrying
      // the pending device id, is posted 10000 ms later.
      if (EasyTetherFrameworkManager.accessRetrying(this.manager) && !EasyTetherFrameworkManager.accessReconnecting(this.manager)) {
         EasyTetherFrameworkManager.accessSetRetrying(this.manager, false);
         EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.removeMessages(131);
         Message msg = EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.obtainMessage(130);
         msg.obj = EasyTetherFrameworkManager.accessPendingDeviceId(this.manager);
         EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.sendMessageDelayed(msg, 10000L);
         Log.d("EasyTetherFrameworkManager", "p2p create failed, waiting reconnect within 10s... ");
      }

   }

   @Override
   public void onChannelCreateSuccess(Channel channel) {
      Log.d("EasyTetherFrameworkManager", "onChannelCreateSuccess(): default onChannelCreateSuccess ,deviceId: " + channel.getDeviceId() + ",channelId: " + channel.getChannelId() + ",role: " + channel.getChannelRole());
   }

   @Override
   public void onChannelReceive(Channel channel, Packet packet) {
      try {
         this.manager.onChannelReceive(channel, packet);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onChannelRelease(Channel channel, int errorCode) {
      Log.d("EasyTetherFrameworkManager", "onChannelRelease  deviceId: " + channel.getDeviceId() + " channelId: " + channel.getChannelId() + " role: " + channel.getChannelRole() + " code: " + errorCode);
      // Only the release of the current tethering channel changes state; other channels are just
      // logged.
      if (EasyTetherFrameworkManager.accessTetheringChannelId(this.manager) == channel.getChannelId()) {
         // The network agent is released only on tablets and only while the core service reference
         // is still alive.
         if (EasyTetherFrameworkManager.accessCoreService(this.manager) != null && EasyTetherFrameworkManager.accessCoreService(this.manager).get() != null && EasyTetherUtils.isTablet()) {
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().releaseNetworkAgent();
         }

         EasyTetherFrameworkManager.accessSetDisconnectReason(this.manager, errorCode);
         // The id is reset to -1 and the current channel to null before any reconnect, so
         // connectHotspotForEasyTether2 starts with no active channel.
         EasyTetherFrameworkManager.accessSetTetheringChannelId(this.manager, -1);
         EasyTetherFrameworkManager.accessSetCurrentChannel(this.manager, null);
         // A connection deferred until this release runs now, but only if the manager is in the
         // foreground; the pending flag is cleared first so it fires once.
         if (EasyTetherFrameworkManager.accessPendingConnect(this.manager) && this.manager.mIsForeground) {
            EasyTetherFrameworkManager.accessSetPendingConnect(this.manager, false);
            this.manager.connectHotspotForEasyTether2(EasyTetherFrameworkManager.accessPendingDeviceId(this.manager), EasyTetherFrameworkManager.accessConnectMethod(this.manager));
         }

         // Wifi state is reported as unknown when the core service reference is gone.
         Log.d("EasyTetherFrameworkManager", "P2p positive disconnect: " + EasyTetherFrameworkManager.accessPeerSupported(this.manager) + ", wifi state is: " + (EasyTetherFrameworkManager.accessCoreService(this.manager) != null && EasyTetherFrameworkManager.accessCoreService(this.manager).get() != null ? String.valueOf(EasyTetherFrameworkManager.accessCoreService(this.manager).get().getWifiManager().getWifiState()) : "unknown"));
      }

   }
}
