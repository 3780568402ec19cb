/*
 * Parcelable creator that rebuilds AdvertisingResultData objects from a Parcel and allocates typed
 * arrays of them for the Parcel framework.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class AdvertisingResultDataTag implements Parcelable.Creator {
    public AdvertisingResultDataTag() {}

    @Override
    public AdvertisingResultData createFromParcel(Parcel source) {
        return new AdvertisingResultData(source, null);
    }

    @Override
    public AdvertisingResultData[] newArray(int size) {
        return new AdvertisingResultData[size];
    }
}
