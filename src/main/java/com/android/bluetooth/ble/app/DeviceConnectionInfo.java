/*
 * Holds one device's identifier and BluetoothDevice together with the MiuiFastConnectService that
 * created the record.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;

public class DeviceConnectionInfo {
  BluetoothDevice device;
  String deviceId;
  final MiuiFastConnectService service;

  public DeviceConnectionInfo(MiuiFastConnectService miuiFastConnectService, String str, BluetoothDevice bluetoothDevice) {
    this.service = miuiFastConnectService;
    this.deviceId = str;
    this.device = bluetoothDevice;
  }
}
