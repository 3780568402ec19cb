/*
 * Builds StartAdvertisingOptions through its two-argument constructor with null as the second
 * argument. newArray creates null-filled arrays for typed-array reads.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class StartAdvertisingOptionsCreator implements Parcelable.Creator<StartAdvertisingOptions> {
    @Override
    public StartAdvertisingOptions createFromParcel(Parcel in) {
        return new StartAdvertisingOptions(in, null);
    }

    @Override
    public StartAdvertisingOptions[] newArray(int size) {
        return new StartAdvertisingOptions[size];
    }
}
