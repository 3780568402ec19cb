package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link TrustedDeviceInfo} class.
 */
class TrustedDeviceInfoCreator implements  Parcelable.Creator {
    /**
     * Create {@link TrustedDeviceInfo} from {@link Parcel}
     * @param parcel {@link Parcel}
     * @return make {@link TrustedDeviceInfo}
     */
    @Override
    public TrustedDeviceInfo createFromParcel(Parcel parcel) {
        // Reads id, type, name, medium types and trusted types in the order writeToParcel wrote
        // them.
        return new TrustedDeviceInfo(parcel);
    }

    /**
     * Make {@link TrustedDeviceInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link TrustedDeviceInfo} array
     */
    @Override
    public TrustedDeviceInfo[] newArray(int size) {
        // Entries start null.
        return new TrustedDeviceInfo[size];
    }
}
