package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link DeviceFilter} class.
 */
class DeviceFilterCreator implements Parcelable.Creator {
    /**
     * Create {@link DeviceFilter} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link DeviceFilter}
     */
    @Override
    public DeviceFilter createFromParcel(Parcel parcel) {
        // Single-argument constructor, so all state comes straight from the parcel's current
        // position.
        return new DeviceFilter(parcel);
    }

    /**
     * Make {@link DeviceFilter} array.
     *
     * @param size array length
     * @return on the basis of {@link DeviceFilter} array
     */
    @Override
    public DeviceFilter[] newArray(int size) {
        // Entries start null.
        return new DeviceFilter[size];
    }
}
