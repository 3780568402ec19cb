package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Locale;

/**
 * Reads flags and address bytes at fixed service-data offsets. Getters index up to byte 18, so
 * shorter data throws.
 */
public class FastConnectDevice2 extends FastConnectDevice {
   protected boolean debugLogging = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);

   public FastConnectDevice2(BluetoothDevice device, int rssi, byte[] data, byte[] serviceData) {
      super(device, rssi, data, serviceData);
      // Clear bit 0 of byte 7 means plain.
      this.plain = (this.serviceData[7] & 1) == 0;
   }

   public boolean isEncrypted() {
      return (this.serviceData[7] & 8) != 0;
   }

   public boolean isAutoConnect() {
      return (this.serviceData[7] & 4) != 0;
   }

   public boolean isDiscoverable() {
      return (this.serviceData[7] & 32) != 0;
   }

   public void setMacTail(byte[] mac) {
      // Last three MAC bytes are stored in reverse order
      if (mac != null && mac.length >= 6) {
         // e.g. a MAC ending AA BB CC stores CC, BB, AA at 9..11, so getShortAddress prints
         // AA:BB:CC.
         this.serviceData[11] = mac[3];
         this.serviceData[10] = mac[4];
         this.serviceData[9] = mac[5];
      }

   }

   public void setEnabledFlag(boolean flag) {
      this.bonded = flag;
   }

   /**
    * Keeps up to the first 8 characters and appends the suffix. A null suffix or key type resets
    * it.
    */
   public void setNameSuffix(String suffix) {
      if (suffix != null && this.keyType != null) {
         this.keyType = this.keyType.substring(0, Math.min(8, this.keyType.length())) + suffix;
      } else {
         this.keyType = "ACKey";
      }

   }

   public String getDeviceAddress() {
      // Uses byte 5 as a signed decimal string when there is no device or byte 5 is non-zero.
      return (this.device == null || this.serviceData[5] != 0) ? Byte.toString(this.serviceData[5]) : this.device.getAddress();
   }

   public String getIdentifier() {
      return AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(this.serviceData), AdvDataUtils.parseMinorId(this.serviceData));
   }

   public String getShortAddress() {
      return String.format(Locale.US, "%02X:%02X:%02X", this.serviceData[11], this.serviceData[10], this.serviceData[9]);
   }

   public String getFullAddress() {
      return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", this.serviceData[13], this.serviceData[12], this.serviceData[14], this.serviceData[17], this.serviceData[16], this.serviceData[15]);
   }

   /** The right (primary) classic address, bytes 12..17 of the assembled record. */
   public String getRightMac() {
      return macAt(12);
   }

   /** The left classic address, bytes 18..23 of the assembled record. */
   public String getLeftMac() {
      return macAt(18);
   }

   // Same byte order as getFullAddress; "" when the record is short or the address is all zero.
   private String macAt(int pos) {
      if (this.serviceData == null || this.serviceData.length < pos + 6) {
         return "";
      }
      byte[] d = this.serviceData;
      if ((d[pos] | d[pos + 1] | d[pos + 2] | d[pos + 3] | d[pos + 4] | d[pos + 5]) == 0) {
         return "";
      }
      return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", d[pos + 1], d[pos], d[pos + 2], d[pos + 5], d[pos + 4], d[pos + 3]);
   }

   public byte getExtraByte() {
      return this.serviceData[18];
   }

   public boolean isNotPairable() {
      // Clear bit 1 of byte 7 means not pairable.
      return (this.serviceData[7] & 2) == 0;
   }

   public boolean isFlag80Set() {
      return (this.serviceData[7] & 128) != 0;
   }

   public boolean isFlag40Set() {
      return (this.serviceData[7] & 64) != 0;
   }
}
