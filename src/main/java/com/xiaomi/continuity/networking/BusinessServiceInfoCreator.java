package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link BusinessServiceInfo} class.
 */
class BusinessServiceInfoCreator implements  Parcelable.Creator {
    /**
     * Create {@link BusinessServiceInfo} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link BusinessServiceInfo}
     */
    @Override
    public BusinessServiceInfo createFromParcel(Parcel parcel) {
        // No second argument, unlike the netbus creators; the Parcel constructor reads name,
        // package and data in that order.
        return new BusinessServiceInfo(parcel);
    }

    /**
     * Make {@link BusinessServiceInfo} array.
     *
     * @param size array length
     * @return on the basis of {@link BusinessServiceInfo} array
     */
    @Override
    public BusinessServiceInfo[] newArray(int size) {
        // Entries start null.
        return new BusinessServiceInfo[size];
    }
}
