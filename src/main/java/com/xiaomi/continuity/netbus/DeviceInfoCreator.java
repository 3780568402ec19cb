package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link DeviceInfo} class.
 */
class DeviceInfoCreator implements Parcelable.Creator {
    /**
     * Create {@link DeviceInfo} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link DeviceInfo}
     */
    @Override
    public DeviceInfo createFromParcel(Parcel parcel) {
        // The second argument is fixed at null; the parcel must carry the fields in the order they
        // were written.
        return new DeviceInfo(parcel, null);
    }

    /**
     * Make {@link DeviceInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link DeviceInfo} array
     */
    @Override
    public DeviceInfo[] newArray(int size) {
        // Entries start null.
        return new DeviceInfo[size];
    }
}
