package com.android.bluetooth.ble.app;

/**
 * Every callback does nothing while the adapter is off.
 */
class ConnectionCallback implements DeviceCallback {
   final ScanManager outer;

   @Override
   public void onDataWritten(String address) {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         // The scan is restarted before the app scan manager hears about the change.
         ScanManager.restartScan(this.outer);
         ScanManager.getAppScanManager(this.outer).handleDataWritten(address);
      }

   }

   @Override
   public void onDataCleared(String address) {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         ScanManager.restartScan(this.outer);
         ScanManager.getAppScanManager(this.outer).handleDataCleared(address);
      }

   }

   @Override
   public void onTick() {
      if (ScanManager.getBluetoothAdapter(this.outer).isEnabled()) {
         // Message 1 is queued for 500 ms later before the tick is handled, so a throwing
         // handleTick still leaves the next one scheduled.
         ScanManager.getHandler(this.outer).sendEmptyMessageDelayed(1, 500L);
         ScanManager.getAppScanManager(this.outer).handleTick();
      }

   }

   ConnectionCallback(ScanManager outer) {
      this.outer = outer;
   }
}
