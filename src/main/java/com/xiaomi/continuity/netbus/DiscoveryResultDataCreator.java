package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link DiscoveryResultData} class.
 */
class DiscoveryResultDataCreator implements Parcelable.Creator {
    /**
     * Create {@link DiscoveryResultData} from {@link Parcel}
     * @param parcel {@link Parcel}
     * @return make {@link DiscoveryResultData}
     */
    @Override
    public DiscoveryResultData createFromParcel(Parcel parcel) {
        // The second argument is always null; fields are read from the parcel's current position
        // in written order.
        return new DiscoveryResultData(parcel, null);
    }

    /**
     * Make {@link DiscoveryResultData} array.
     *
     * @param size array length
     * @return on the basis of {@link DiscoveryResultData} array
     */
    @Override
    public DiscoveryResultData[] newArray(int size) {
        // Returned slots are null.
        return new DiscoveryResultData[size];
    }
}
