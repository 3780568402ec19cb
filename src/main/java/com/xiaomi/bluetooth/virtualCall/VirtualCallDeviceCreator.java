/*
 * Creator that rebuilds VirtualCallDevice instances from a Parcel and allocates typed arrays for
 * Android's Parcelable machinery.
 */
package com.xiaomi.bluetooth.virtualCall;

import android.os.Parcel;
import android.os.Parcelable;

class VirtualCallDeviceCreator implements Parcelable.Creator<VirtualCallDevice> {

    @Override
    public VirtualCallDevice createFromParcel(Parcel parcel) {
        return new VirtualCallDevice(parcel);
    }

    @Override
    public VirtualCallDevice[] newArray(int size) {
        return new VirtualCallDevice[size];
    }
}
