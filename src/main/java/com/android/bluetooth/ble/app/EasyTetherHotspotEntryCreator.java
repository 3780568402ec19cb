/*
 * Parcelable creator that rebuilds an EasyTetherHotspotEntry through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.Parcelable;

class EasyTetherHotspotEntryCreator implements Parcelable.Creator {
    @Override
    public EasyTetherHotspotEntry createFromParcel(Parcel in) {
        return new EasyTetherHotspotEntry(in);
    }

    @Override
    public EasyTetherHotspotEntry[] newArray(int size) {
        return new EasyTetherHotspotEntry[size];
    }
}
