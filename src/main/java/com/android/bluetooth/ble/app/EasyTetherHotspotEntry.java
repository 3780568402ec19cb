/*
 * A Parcelable value holding a hotspot's SSID, password, auto-connect flag and security type, plus
 * an optional device name and address. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel stores no field names. CREATOR is the factory used to rebuild an
 * entry on the receiving side.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTetherHotspotEntry implements Parcelable {
   public static final Creator CREATOR = new EasyTetherHotspotEntryCreator();
   private boolean autoConnect;
   private String deviceAddress;
   private String deviceName;
   private String password;
   private int securityType;
   private String ssid;

   public EasyTetherHotspotEntry() {
   }

   /**
    * Reads fields in write order: ssid, password, the auto-connect byte, security type, device
    * name, then device address. Adding a field means changing both methods in step.
    */
   protected EasyTetherHotspotEntry(Parcel parcel) {
      this.ssid = parcel.readString();
      this.password = parcel.readString();
      boolean autoConnect;
      // Only the byte 1 maps to true, and writeToParcel writes only 1 or 0.
      if (parcel.readByte() == 1) {
         autoConnect = true;
      } else {
         autoConnect = false;
      }

      this.autoConnect = autoConnect;
      this.securityType = parcel.readInt();
      this.deviceName = parcel.readString();
      this.deviceAddress = parcel.readString();
   }

   /**
    * With this constructor the device name and address stay null.
    */
   public EasyTetherHotspotEntry(String ssid, String password, boolean autoConnect, int securityType) {
      this.ssid = ssid;
      this.password = password;
      this.autoConnect = autoConnect;
      this.securityType = securityType;
      this.deviceName = null;
      this.deviceAddress = null;
   }

   public EasyTetherHotspotEntry(String ssid, String password, boolean autoConnect, int securityType, String deviceName, String deviceAddress) {
      this.ssid = ssid;
      this.password = password;
      this.autoConnect = autoConnect;
      this.securityType = securityType;
      this.deviceName = deviceName;
      this.deviceAddress = deviceAddress;
   }

   @Override
   public int describeContents() {
      // 0 means the parcel carries no file descriptors.
      return 0;
   }

   public String getDeviceAddress() {
      return this.deviceAddress;
   }

   public String getDeviceName() {
      return this.deviceName;
   }

   public String getPassword() {
      return this.password;
   }

   public void setDeviceAddress(String deviceAddress) {
      this.deviceAddress = deviceAddress;
   }

   public void setDeviceName(String deviceName) {
      this.deviceName = deviceName;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.ssid);
      parcel.writeString(this.password);
      parcel.writeByte(this.autoConnect ? (byte) 1 : (byte) 0);
      parcel.writeInt(this.securityType);
      parcel.writeString(this.deviceName);
      parcel.writeString(this.deviceAddress);
   }
}
