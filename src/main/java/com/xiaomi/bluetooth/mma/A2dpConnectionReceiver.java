/*
 * Records the state from each A2DP connection broadcast into the service's shared connectionState,
 * which the codec receiver checks before reporting. For the tracked device it also keeps the
 * service's deviceState flag in step with connect and disconnect.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class A2dpConnectionReceiver extends BroadcastReceiver {
  final MiuiMMAService mma;

  A2dpConnectionReceiver(MiuiMMAService service){
    this.mma = service;
  }

  public void onReceive(Context context, Intent intent) {
    Log.d("MiuiMMAService", "mA2DPConnectionReceiver.onReceive intent=" + intent);
    if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
      BluetoothDevice localBluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // A missing state extra reads as 0.
      this.mma.connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
      Log.d("MiuiMMAService", "current state: " + this.mma.connectionState + " " + localBluetoothDevice);
      // connectionState is already overwritten before this check, so a broadcast without a device
      // still changes the value the codec receiver reads.
      if (localBluetoothDevice == null) {
        return;
      }
      // deviceState follows only the tracked device: state 2 sets 1, state 0 sets 0, and other
      // states leave it unchanged.
      if ((this.mma.connectionState == 2) && (localBluetoothDevice.equals(MiuiMMAService.getDevice(mma)))) {
        MiuiMMAService.setDeviceState(this.mma, 1);
      }else if ((this.mma.connectionState == 0) && (localBluetoothDevice.equals(MiuiMMAService.getDevice(mma)))) {
        MiuiMMAService.setDeviceState(this.mma, 0);
      }
    }
  }
}
