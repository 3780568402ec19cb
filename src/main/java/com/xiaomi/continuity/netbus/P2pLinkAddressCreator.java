package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link P2pLinkAddress} class.
 */
class P2pLinkAddressCreator implements Parcelable.Creator {
    /**
     * Create {@link P2pLinkAddress} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link P2pLinkAddress}
     */
    @Override
    public P2pLinkAddress createFromParcel(Parcel parcel) {
        // Reads through the Parcel constructor directly; LinkAddressCreator instead builds via the
        // builder after reading a medium type.
        return new P2pLinkAddress(parcel);
    }

    /**
     * Make {@link P2pLinkAddress} array.
     *
     * @param size array length
     * @return on the basis of {@link P2pLinkAddress} array
     */
    @Override
    public P2pLinkAddress[] newArray(int size) {
        // Entries start null.
        return new P2pLinkAddress[size];
    }
}
