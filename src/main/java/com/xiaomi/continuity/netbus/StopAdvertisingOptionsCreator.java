/*
 * Builds StopAdvertisingOptions through its Parcel constructor. newArray creates null-filled
 * arrays of the requested size for typed-array reads.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class StopAdvertisingOptionsCreator implements Parcelable.Creator<StopAdvertisingOptions> {
    @Override
    public StopAdvertisingOptions createFromParcel(Parcel in) {
        return new StopAdvertisingOptions(in);
    }

    @Override
    public StopAdvertisingOptions[] newArray(int size) {
        return new StopAdvertisingOptions[size];
    }
}
