/*
 * Carries one tethering start request's channel, device address and mode into the platform's start
 * callback. A failure sends a switch message with the result code back on that channel, clears the
 * manager's soft AP opening flag and asks the core service to recheck Wi-Fi info. A start records
 * a hotspot event for a known trusted device and adds the channel to the manager's pending
 * channels.
 */
package com.android.bluetooth.ble.app;

import android.net.TetheringManager;
import android.util.Log;

import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

/**
 * Reports the result of a tethering start request back over the channel that asked for it.
 */
class EasyTetherStartCallback implements TetheringManager.StartTetheringCallback {
  final Channel channel;
  final EasyTetherFrameworkManager owner;
  final String deviceAddress;
  final byte mode;

  EasyTetherStartCallback(EasyTetherFrameworkManager easyTetherFrameworkManager, Channel channel, String str, byte b) {
    this.owner = easyTetherFrameworkManager;
    this.channel = channel;
    this.deviceAddress = str;
    this.mode = b;
  }

  @Override
  public void onTetheringFailed(int i) {
    Log.e("EasyTetherFrameworkManager", "EasyTetherBackend onTethering failed, result" + i);
    // The code is narrowed to one byte, so only its low 8 bits travel: 300 arrives as 44.
    byte[] buildSwitchMessage = EasyTetherUtils.buildSwitchMessage((byte) i);
    this.channel.send(EasyTetherFrameworkManager.accessCreatePacket(this.owner, buildSwitchMessage));
    this.owner.mIsSoftApOpening = false;
    // The Wi-Fi info check is rescheduled only while the core manager is still reachable.
    if (!(EasyTetherFrameworkManager.accessCoreService(this.owner) == null || EasyTetherFrameworkManager.accessCoreService(this.owner).get() == null)) {
      EasyTetherFrameworkManager.accessCoreService(this.owner).get().scheduleWifiInfoCheck();
    }
  }

  @Override
  public void onTetheringStarted() {
    Log.d("EasyTetherFrameworkManager", "EasyTetherBackend onTethering success.");
    TrustedDeviceInfo info = EasyTetherFrameworkManager.accessNetworkingManager(this.owner).getTrustedDevice(this.deviceAddress);
    if (info != null) {
      EasyTetherUtils.trackEnableHotspotEvent(EasyTetherFrameworkManager.accessContext(this.owner), info.getDeviceType(), this.mode);
    }
    // The channel is queued even when the device is not trusted and no event is tracked.
    EasyTetherFrameworkManager.accessPendingChannels(this.owner).add(this.channel);
  }
}
