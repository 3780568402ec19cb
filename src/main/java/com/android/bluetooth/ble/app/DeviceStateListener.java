/*
 * Abstract callbacks for a device connecting or disconnecting, identified by an int.
 */
package com.android.bluetooth.ble.app;

public abstract class DeviceStateListener {
   public abstract void onDeviceConnected(int i);

   public abstract void onDeviceDisconnected(int i);
}
