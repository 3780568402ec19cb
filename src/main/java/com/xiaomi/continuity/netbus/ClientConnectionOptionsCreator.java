package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link ClientConnectionOptions} class.
 */
class ClientConnectionOptionsCreator implements Parcelable.Creator {
    /**
     * Create {@link ClientConnectionOptions} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link ClientConnectionOptions}
     */
    @Override
    public ClientConnectionOptions createFromParcel(Parcel parcel) {
        // Null is always passed as the second argument; every field value comes from the parcel.
        return new ClientConnectionOptions(parcel, null);
    }

    /**
     * Make {@link ClientConnectionOptions} array.
     *
     * @param size array length
     * @return on the basis of {@link ClientConnectionOptions} array
     */
    @Override
    public ClientConnectionOptions[] newArray(int size) {
        // Slots start as null until the caller fills them.
        return new ClientConnectionOptions[size];
    }
}
