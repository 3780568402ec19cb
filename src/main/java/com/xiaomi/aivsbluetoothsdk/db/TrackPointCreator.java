/*
 * Parcelable creator that rebuilds TrackPoint instances through its Parcel constructor and
 * allocates typed TrackPoint arrays.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.os.Parcel;
import android.os.Parcelable;

class TrackPointCreator implements Parcelable.Creator {
    @Override
    public TrackPoint createFromParcel(Parcel source) {
        return new TrackPoint(source);
    }

    @Override
    public TrackPoint[] newArray(int size) {
        return new TrackPoint[size];
    }
}
