package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The parameter order of each method must match the parcel order used in the stub's onTransact.
 */
public interface FastConnectClientCallback extends IInterface {
  void closeDialog() throws RemoteException;

  void deviceBatteryStateUpdate(String str, boolean z, int i, int i2, int i3, int i4) throws RemoteException;

  void deviceBleAdvDataUpdate(String str, BluetoothDevice bluetoothDevice, byte[] bArr, byte[] bArr2) throws RemoteException;

  void deviceBondStateUpdate(String str, int i) throws RemoteException;

  void deviceConnectionState(String str, int i, String str2) throws RemoteException;
}
