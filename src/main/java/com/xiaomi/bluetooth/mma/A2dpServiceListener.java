/*
 * Receives the A2DP profile proxy and publishes it to the service's static state, setting the
 * connected flag before storing the proxy.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class A2dpServiceListener implements BluetoothProfile.ServiceListener {
  final MiuiMMAService mma;

  A2dpServiceListener(MiuiMMAService service) {
    mma = service;
  }

  public void onServiceConnected(int profile, BluetoothProfile proxy) {
    Log.d("MiuiMMAService", "onServiceConnected");
    MiuiMMAService.setA2dpConnected(true);
    MiuiMMAService.setA2dp((BluetoothA2dp)proxy);
  }

  public void onServiceDisconnected(int profile) {
    Log.d("MiuiMMAService", "onServiceDisconnected");
    // Only the flag is cleared; the stored proxy reference is kept.
    MiuiMMAService.setA2dpConnected(false);
  }
}
