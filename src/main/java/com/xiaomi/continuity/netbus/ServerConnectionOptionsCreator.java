package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link ServerConnectionOptions} class.
 */
class ServerConnectionOptionsCreator implements Parcelable.Creator {
    /**
     * Create {@link ServerConnectionOptions} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link ServerConnectionOptions}
     */
    @Override
    public ServerConnectionOptions createFromParcel(Parcel parcel) {
        // The second argument is always null; field values come from the parcel in the order they
        // were written.
        return new ServerConnectionOptions(parcel, null);
    }

    /**
     * Make {@link ServerConnectionOptions} array.
     *
     * @param size array length
     * @return on the basis of {@link ServerConnectionOptions} array
     */
    @Override
    public ServerConnectionOptions[] newArray(int size) {
        // Entries start null.
        return new ServerConnectionOptions[size];
    }
}
