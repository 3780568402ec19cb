/*
 * Builds StartDiscoveryOptions through its two-argument constructor with null as the second
 * argument. newArray creates null-filled arrays for typed-array reads.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class StartDiscoveryOptionsCreator implements Parcelable.Creator<StartDiscoveryOptions> {
    @Override
    public StartDiscoveryOptions createFromParcel(Parcel in) {
        return new StartDiscoveryOptions(in, null);
    }

    @Override
    public StartDiscoveryOptions[] newArray(int size) {
        return new StartDiscoveryOptions[size];
    }
}
