package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link DiscoveryData} class.
 */
class DiscoveryDataCreator implements Parcelable.Creator {
    /**
     * Create {@link DiscoveryData} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link DiscoveryData}
     */
    @Override
    public DiscoveryData createFromParcel(Parcel parcel) {
        // Null always goes in as the second argument; the parcel supplies every field in the order
        // it was written.
        return new DiscoveryData(parcel, null);
    }

    /**
     * Make {@link DiscoveryData} array.
     *
     * @param size array length
     * @return on the basis of {@link DiscoveryData} array
     */
    @Override
    public DiscoveryData[] newArray(int size) {
        // Entries start null.
        return new DiscoveryData[size];
    }
}
