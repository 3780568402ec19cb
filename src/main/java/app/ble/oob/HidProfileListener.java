/*
 * Tracks the HID host profile proxy for the helper service. When the proxy connects, it is stored
 * in the service and any connect requested before it was available is run; when it disconnects,
 * the service closes its proxy.
 */
package app.ble.oob;

import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class HidProfileListener implements BluetoothProfile.ServiceListener {
  final BleOobHelperService service;

  HidProfileListener(BleOobHelperService bleService) {
    service = bleService;
  }

  @Override
  public void onServiceConnected(int profile, BluetoothProfile proxy) {
    if (profile == BluetoothProfile.HID_HOST) {
      try {
        Log.d("MiuiBleOobHelperService", "hid connect");
        BleOobHelperService.setHidHost(service, (BluetoothHidHost) proxy);
        // The pending flag is read and cleared under the service's connect lock, so each deferred
        // connect to the current pen address runs once.
        synchronized (BleOobHelperService.getConnectLock(service)) {
          if (BleOobHelperService.getPendingConnect(service)) {
            BleOobHelperService.callConnectBleDevice(service, BleOobHelperService.getPenAddress(service));
            BleOobHelperService.setPendingConnect(service, Boolean.valueOf(false));
          }
        }
      } catch (Exception e) {
        Log.e("MiuiBleOobHelperService", "onServiceConnected " + e);
      }
    }
  }

  @Override
  public void onServiceDisconnected(int profile) {
    if (profile == BluetoothProfile.HID_HOST) {
      try {
        Log.d("MiuiBleOobHelperService", "hid disconnect");
        BleOobHelperService.callCloseProfileProxy(service);
      } catch (Exception e) {
        Log.e("MiuiBleOobHelperService", "error service disconnected " + e);
      }
    }
  }
}
