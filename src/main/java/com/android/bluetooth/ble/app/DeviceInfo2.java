/*
 * Holds a device id, a name and a connectable flag, together with the MiuiDownloadManager it was
 * created for.
 */
package com.android.bluetooth.ble.app;

class DeviceInfo2 {
   final MiuiDownloadManager owner;
   public boolean connectable;
   public String deviceId;
   public String deviceName;

   public DeviceInfo2(MiuiDownloadManager owner, String deviceId, String deviceName, boolean connectable) {
      this.owner = owner;
      this.deviceId = deviceId;
      this.deviceName = deviceName;
      this.connectable = connectable;
   }
}
