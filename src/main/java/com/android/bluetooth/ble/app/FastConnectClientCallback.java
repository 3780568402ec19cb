/*
 * Binder callback interface through which a client receives per-address updates: connection state,
 * bond state, raw advertisement bytes, battery levels and a request to close its dialog. Every
 * call can throw RemoteException when it crosses a process boundary.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface FastConnectClientCallback extends IInterface {
  void closeDialog() throws RemoteException;

  /**
   * isFromAdv tells whether the levels came from advertisement data; the three level arguments are
   * for the left, right and box units.
   */
  void deviceBatteryStateUpdate(String address, boolean isFromAdv, int headsetState, int headsetLLevel, int headsetRLevel, int headsetBoxLevel) throws RemoteException;

  void deviceBleAdvDataUpdate(String address, BluetoothDevice bleDevice, byte[] advData, byte[] advRowBytes) throws RemoteException;

  void deviceBondStateUpdate(String address, int bondState) throws RemoteException;

  void deviceConnectionState(String address, int connectionState, String deviceName) throws RemoteException;
}
