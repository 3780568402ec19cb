/*
 * Builds StopDiscoveryOptions through its Parcel constructor. newArray creates null-filled arrays
 * of the requested size for typed-array reads.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class StopDiscoveryOptionsCreator implements Parcelable.Creator<StopDiscoveryOptions> {
    @Override
    public StopDiscoveryOptions createFromParcel(Parcel in) {
        return new StopDiscoveryOptions(in);
    }

    @Override
    public StopDiscoveryOptions[] newArray(int size) {
        return new StopDiscoveryOptions[size];
    }
}
