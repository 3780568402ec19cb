package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link IpLinkAddress} class.
 */
class IpLinkAddressCreator implements Parcelable.Creator {
    /**
     * Create {@link IpLinkAddress} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link IpLinkAddress}
     */
    @Override
    public IpLinkAddress createFromParcel(Parcel parcel) {
        // Uses the Parcel constructor directly, without the medium-type dispatch done in
        // LinkAddressCreator.
        return new IpLinkAddress(parcel);
    }

    /**
     * Make {@link IpLinkAddress} array.
     *
     * @param size array length
     * @return on the basis of {@link IpLinkAddress} array
     */
    @Override
    public IpLinkAddress[] newArray(int size) {
        // Entries start null.
        return new IpLinkAddress[size];
    }
}
