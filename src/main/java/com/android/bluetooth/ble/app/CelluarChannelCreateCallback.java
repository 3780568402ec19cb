/*
 * Reacts to the outcome of opening the cellular tether channel for the tether manager it holds. On
 * failure it records the error code on that manager. If the device in the manager's map is still
 * connecting, it then queues message 131 with the device id on the core service's handler. On
 * success, once a networking manager exists, a tablet sends an AP level packet built from the
 * current P2P lock state and marks cellular as the connect method on the core service.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;

/**
 * Handles creation of the cellular tether channel.
 */
public class CelluarChannelCreateCallback extends DefaultChannelListener2 {
  final EasyTetherFrameworkManager owner;

  public CelluarChannelCreateCallback(EasyTetherFrameworkManager easyTetherFrameworkManager) {
    super(easyTetherFrameworkManager);
    this.owner = easyTetherFrameworkManager;
  }

  @Override
  public void onChannelCreateFailed(String str, ServiceName serviceName, int i, int i2) {
    Log.e("EasyTetherFrameworkManager", "onCelluarChannelCreateFailed deviceId: " + str + " serviceName: " + serviceName + " channelId: " + i + " errorCode " + i2);
    // The error code is stored before any state check, so it is kept even when no message is
    // queued.
    EasyTetherFrameworkManager.accessSetLastErrorType(this.owner, i2);
    // Queuing needs a live core service and a map entry in the CONNECTING state; a device id
    // absent from the map throws inside this try and is only printed.
    try {
      // Pending 131 messages are removed first so that only one stays queued.
      if (!(EasyTetherFrameworkManager.accessCoreService(this.owner) == null || EasyTetherFrameworkManager.accessCoreService(this.owner).get() == null || ((CelluarTetherDeviceInfo) EasyTetherFrameworkManager.accessCelluarDeviceMap(this.owner).get(str)).getState() != EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING.ordinal())) {
        EasyTetherFrameworkManager.accessCoreService(this.owner).get().mHandler.removeMessages(131);
        EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendMessageToHandler(131, 0, 0, str);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onChannelCreateSuccess(Channel channel) {
    Log.d("EasyTetherFrameworkManager", "onCelluarChannelCreateSuccess(): Celluar Tether onChannelCreateSuccess ,deviceId: " + channel.getDeviceId() + ",channelId: " + channel.getChannelId() + ",role: " + channel.getChannelRole());
    try {
      if (EasyTetherFrameworkManager.accessNetworkingManager(this.owner) == null) {
        Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
        return;
      }
      // Only tablets send the AP level message and record cellular as the connect method.
      if (EasyTetherUtils.isTablet()) {
        byte[] buildApLevelMessage = EasyTetherUtils.buildApLevelMessage(EasyTetherP2pLock.getInstance().getLockState());
        channel.send(EasyTetherFrameworkManager.accessCreatePacket(this.owner, buildApLevelMessage));
        EasyTetherFrameworkManager.accessCoreService(this.owner).get().setConnectMethod(EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_CELLUAR);
        Log.d("EasyTetherFrameworkManager", "send tether celluar message.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
