/*
 * Receives headset profile proxy callbacks and mirrors them into static state on
 * MiuiMultiConnectActivity: a connect stores the proxy and sets the connected flag, and a
 * disconnect only clears the flag.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class HeadsetServiceListener2 implements BluetoothProfile.ServiceListener {
  final MiuiMultiConnectActivity activity;
  
  HeadsetServiceListener2(MiuiMultiConnectActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(int profileId, BluetoothProfile profile) {
    Log.d("MiuiMultiConnectActivity", "mHeadsetServiceListener onServiceConnected");
    MiuiMultiConnectActivity.setHeadsetConnected(true);
    // The cast throws ClassCastException if this listener is handed a proxy that is not a
    // BluetoothHeadset.
    MiuiMultiConnectActivity.setHeadset((BluetoothHeadset)profile);
  }
  
  @Override
  public void onServiceDisconnected(int profileId) {
    Log.d("MiuiMultiConnectActivity", "mLeAudioServiceListener onServiceDisconnected");
    // The proxy stored on connect is left in place; only the flag changes.
    MiuiMultiConnectActivity.setHeadsetConnected(false);
  }
}
