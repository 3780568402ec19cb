package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link RegisterServiceResultData} class.
 */
class RegisterServiceResultDataCreator implements Parcelable.Creator {
    /**
     * Create {@link RegisterServiceResultData} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link RegisterServiceResultData}
     */
    @Override
    public RegisterServiceResultData createFromParcel(Parcel parcel) {
        // Always passes null as the second argument; every field is read from the parcel in the
        // order it was written.
        return new RegisterServiceResultData(parcel, null);
    }

    /**
     * Make {@link RegisterServiceResultData} array.
     *
     * @param size array length
     * @return on the basis of {@link RegisterServiceResultData} array
     */
    @Override
    public RegisterServiceResultData[] newArray(int size) {
        // Entries start null.
        return new RegisterServiceResultData[size];
    }
}
