/*
 * Parcelable creator that rebuilds a CelluarTetherDeviceInfo through its parcel constructor and
 * allocates typed arrays of it.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.Parcelable;

class CelluarTetherDeviceInfoCreator implements Parcelable.Creator {
   @Override
   public CelluarTetherDeviceInfo createFromParcel(Parcel source) {
      return new CelluarTetherDeviceInfo(source);
   }

   @Override
   public CelluarTetherDeviceInfo[] newArray(int size) {
      return new CelluarTetherDeviceInfo[size];
   }
}
