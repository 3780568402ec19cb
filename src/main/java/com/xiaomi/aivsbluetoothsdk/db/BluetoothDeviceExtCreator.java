/*
 * Parcelable creator that rebuilds BluetoothDeviceExt objects from a Parcel and allocates typed
 * arrays of them during Android unmarshalling.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.os.Parcel;
import android.os.Parcelable;

class BluetoothDeviceExtCreator implements Parcelable.Creator {

    @Override
    public BluetoothDeviceExt createFromParcel(Parcel source) {
        return new BluetoothDeviceExt(source);
    }

    @Override
    public BluetoothDeviceExt[] newArray(int size) {
        return new BluetoothDeviceExt[size];
    }
}
