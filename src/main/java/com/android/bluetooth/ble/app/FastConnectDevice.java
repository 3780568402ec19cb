/*
 * Holds what one scan yielded for a device: signal strength, manufacturer data, service data and
 * names parsed from the ScanResult, plus key, verification, count and bond flags set later.
 * Connectability is read once from the service data in the constructor. clear() wipes the device
 * reference and the byte arrays.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.Arrays;

public class FastConnectDevice {
  protected BluetoothDevice device;
  protected boolean debugLogging2;
  protected String keyType = "ACKey";
  protected String name = "";
  protected String address = "";
  protected int rssi;
  protected int count;
  protected byte[] manufacturerData;
  protected boolean plain = true;
  protected boolean verified;
  protected byte[] serviceData;
  protected boolean bonded;

  /**
   * serviceData must be non-null with at least 4 bytes, or reading index 3 throws. The arrays are
   * stored by reference, not copied.
   */
  public FastConnectDevice(BluetoothDevice device, int rssi, byte[] manufacturerData, byte[] serviceData) {
    this.debugLogging2 = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    this.device = device;
    this.rssi = rssi;
    this.manufacturerData = manufacturerData;
    this.serviceData = serviceData;
    // Bit 0 of byte 3 decides connectability. For example, 0x04 has bit 0 clear, so plain is true;
    // 0x05 has it set, so plain is false.
    this.plain = ((serviceData[3] & 1) == 0);
  }

  public void incrementCount() {
    ++this.count;
  }

  /**
   * The arrays are zeroed in place, so any other holder of the same arrays sees zeros too. count,
   * name, address and keyType are kept.
   */
  public void clear() {
    try {
      this.device = null;
      this.rssi = -100;
      byte[] bArr = this.manufacturerData;
      if (bArr != null && bArr.length > 0) {
        Arrays.fill(bArr, (byte) 0);
      }
      byte[] bArr2 = this.serviceData;
      if (bArr2 != null && bArr2.length > 0) {
        Arrays.fill(bArr2, (byte) 0);
      }
      this.plain = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getKey() {
    return this.keyType;
  }

  public byte[] getScanData() {
    return this.serviceData;
  }

  public byte[] getAdvData() {
    return this.manufacturerData;
  }

  public BluetoothDevice getDevice() {
    return this.device;
  }

  public String getName() {
    return this.name;
  }

  public String getModel() {
    return this.address;
  }

  public int getRssi() {
    return this.rssi;
  }

  public int getCount() {
    return this.count;
  }

  public boolean isVerified() {
    return this.verified;
  }

  public boolean isConnectable() {
    return this.plain;
  }

  public boolean isBonded() {
    return this.bonded;
  }

  /**
   * A null argument restores the default "ACKey" instead of storing null.
   */
  public void setKey(String keyType) {
    if (keyType != null) {
      this.keyType = keyType;
    } else {
      this.keyType = "ACKey";
    }
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public void setScanData(byte[] serviceData) {
    this.serviceData = serviceData;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Both values come from the Constants parsers; getName and getModel return them.
   */
  public void updateFromScan(ScanResult scanResult) {
    this.name = Constants.parseMacAddress(scanResult);
    this.address = Constants.parseSecondaryMacAddress(scanResult);
  }
}
