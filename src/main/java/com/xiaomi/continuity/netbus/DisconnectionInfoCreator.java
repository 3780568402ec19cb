package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link DisconnectionInfo} class.
 */
class DisconnectionInfoCreator implements Parcelable.Creator {
    /**
     * Create {@link DisconnectionInfo} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link DisconnectionInfo}
     */
    @Override
    public DisconnectionInfo createFromParcel(Parcel parcel) {
        // Always passes null as the second argument; all field values are read from the parcel in
        // their written order.
        return new DisconnectionInfo(parcel, null);
    }

    /**
     * Make {@link DisconnectionInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link DisconnectionInfo} array
     */
    @Override
    public DisconnectionInfo[] newArray(int size) {
        // Returned slots are null.
        return new DisconnectionInfo[size];
    }
}
