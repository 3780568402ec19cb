package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link RequestConnectionResultData} class.
 */
class RequestConnectionResultDataCreator implements Parcelable.Creator {
    /**
     * Create {@link RequestConnectionResultData} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link RequestConnectionResultData}
     */
    @Override
    public RequestConnectionResultData createFromParcel(Parcel parcel) {
        // Null is always the second argument; the parcel must hold the fields in the same order
        // they were written.
        return new RequestConnectionResultData(parcel, null);
    }

    /**
     * Make {@link RequestConnectionResultData} array.
     *
     * @param size array length
     * @return on the basis of {@link RequestConnectionResultData} array
     */
    @Override
    public RequestConnectionResultData[] newArray(int size) {
        // Entries start null.
        return new RequestConnectionResultData[size];
    }
}
