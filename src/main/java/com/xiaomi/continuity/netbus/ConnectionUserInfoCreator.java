package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link ConnectionUserInfo} class.
 */
class ConnectionUserInfoCreator implements Parcelable.Creator {
    /**
     * Create {@link ConnectionUserInfo} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link ConnectionUserInfo}
     */
    @Override
    public ConnectionUserInfo createFromParcel(Parcel parcel) {
        // Always passes null as the second argument; fields are read from the parcel's current
        // position onward.
        return new ConnectionUserInfo(parcel, null);
    }

    /**
     * Make {@link ConnectionUserInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link ConnectionUserInfo} array
     */
    @Override
    public ConnectionUserInfo[] newArray(int size) {
        // Slots start as null.
        return new ConnectionUserInfo[size];
    }
}
