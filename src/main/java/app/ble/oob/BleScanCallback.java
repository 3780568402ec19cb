/*
 * Receives BLE scan results for the helper service and sorts each one by device address. A result
 * from the stored DFU address that is already in DFU mode, or that advertises a DFU name, switches
 * the service into DFU handling. A result from the stored pen address is forwarded for connection.
 * All state lives in the service and is read through its static accessors.
 */
package app.ble.oob;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

class BleScanCallback extends ScanCallback {
  final BleOobHelperService service;

  BleScanCallback(BleOobHelperService bleService) {
    super();
    service = bleService;
  }

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    String address = result.getDevice().getAddress();
    String deviceName = result.getDevice().getName();
    Log.d("MiuiBleOobHelperService", "onScanResult: mBleDeviceAddress: " + BleOobHelperService.getPenAddress(service) + "address: " +
        address);
    // The DFU check runs first, so an address that equals both stored addresses is treated as a
    // DFU device.
    if (BleOobHelperService.getDfuAddress(service) != null &&
        BleOobHelperService.getDfuAddress(service).equals(address) &&
        (BleOobHelperService.isDfuMode(service) || (deviceName != null &&
            deviceName.contains("(DFU)")))) {
      Log.d("MiuiBleOobHelperService", "found dfu device " + address);
      BleOobHelperService.setDfuMode(service, true);
      BleOobHelperService.setIdle(service, true);
      service.sendDelayedMessage(1008);
      if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1019))
        BleOobHelperService.getTimeoutHandler(service).removeMessages(1019);
    } else if (BleOobHelperService.getPenAddress(service) != null &&
        BleOobHelperService.getPenAddress(service).equals(address)) {
      if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1019))
        BleOobHelperService.getTimeoutHandler(service).removeMessages(1019);
      service.sendDelayedMessage(1002);
      Log.d("MiuiBleOobHelperService", "found ble device " + BleOobHelperService.getPenAddress(service));
      service.sendScanResult(1001, result);
    }
  }
}
