/*
 * Relays device events to the enclosing ScanManager through its static accessors. Every callback
 * does nothing while the Bluetooth adapter is disabled, and start and stop both restart scanning
 * before notifying the per-app scan manager.
 */
package com.android.bluetooth.ble.app;

class ConnectionCallback implements DeviceCallback {
   final ScanManager outer;

   @Override
   public void startScan(String packageName) {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         ScanManager.restartScan(this.outer);
         ScanManager.getAppScanManager(this.outer).notifyScanStartFor(packageName);
      }

   }

   @Override
   public void stopScan(String packageName) {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         ScanManager.restartScan(this.outer);
         ScanManager.getAppScanManager(this.outer).notifyScanStopFor(packageName);
      }

   }

   @Override
   public void onConfigsLoaded() {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         // Message 1 is queued for 500 ms later before the tick is handled, so a throwing
         // notifyScanStart still leaves the next one scheduled.
         ScanManager.getHandler(this.outer).sendEmptyMessageDelayed(1, 500L);
         ScanManager.getAppScanManager(this.outer).notifyScanStart();
      }

   }

   ConnectionCallback(ScanManager outer) {
      this.outer = outer;
   }

   @Override
   public void onAppDied(String packageName) {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         ScanManager.restartScan(this.outer);
      }
   }
}
