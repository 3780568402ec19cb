package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link ConnectionInfo} class.
 */
class ConnectionInfoCreator implements Parcelable.Creator {
    /**
     * Create {@link ConnectionInfo} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link ConnectionInfo}
     */
    @Override
    public ConnectionInfo createFromParcel(Parcel parcel) {
        // Always passes null as the second argument; the parcel must carry the fields in the order
        // they were written.
        return new ConnectionInfo(parcel, null);
    }

    /**
     * Make {@link ConnectionInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link ConnectionInfo} array
     */
    @Override
    public ConnectionInfo[] newArray(int size) {
        return new ConnectionInfo[size];
    }
}
