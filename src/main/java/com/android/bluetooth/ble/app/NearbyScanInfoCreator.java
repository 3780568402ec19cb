/*
 * Parcelable creator that rebuilds MiuiNearbyScanInfoV2 objects by passing the parcel to their
 * parcel constructor. It also makes empty arrays of that type when a typed array is read.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.Parcelable;

class NearbyScanInfoCreator implements Parcelable.Creator<MiuiNearbyScanInfoV2> {
    NearbyScanInfoCreator() {
    }

    @Override
    public MiuiNearbyScanInfoV2 createFromParcel(Parcel source) {
        return new MiuiNearbyScanInfoV2(source);
    }

    @Override
    public MiuiNearbyScanInfoV2[] newArray(int size) {
        return new MiuiNearbyScanInfoV2[size];
    }
}
