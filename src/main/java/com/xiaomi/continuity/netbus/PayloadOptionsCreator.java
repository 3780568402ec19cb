package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link PayloadOptions} class.
 */
class PayloadOptionsCreator implements Parcelable.Creator {
    /**
     * Create {@link PayloadOptions} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link PayloadOptions}
     */
    @Override
    public PayloadOptions createFromParcel(Parcel parcel) {
        // Single-argument constructor: all state comes from the parcel, read from its current
        // position.
        return new PayloadOptions(parcel);
    }

    /**
     * Make {@link PayloadOptions} array.
     *
     * @param size array length
     * @return on the basis of {@link PayloadOptions} array
     */
    @Override
    public PayloadOptions[] newArray(int size) {
        // Returned slots are null until filled.
        return new PayloadOptions[size];
    }
}
