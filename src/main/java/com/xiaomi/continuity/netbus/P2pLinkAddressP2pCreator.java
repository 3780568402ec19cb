package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link P2pLinkAddress.P2p} class.
 */
class P2pLinkAddressP2pCreator implements Parcelable.Creator {
    /**
     * Create {@link P2pLinkAddress.P2p} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link P2pLinkAddress.P2p}
     */
    @Override
    public P2pLinkAddress$P2p createFromParcel(Parcel parcel) {
        // Same constructor LinkAddressCreator uses for the P2p body once it has read medium type
        // 32.
        return new P2pLinkAddress$P2p(parcel);
    }

    /**
     * Make {@link P2pLinkAddress.P2p} array.
     *
     * @param size array length
     * @return on the basis of {@link P2pLinkAddress.P2p} array
     */
    @Override
    public P2pLinkAddress$P2p[] newArray(int size) {
        // Entries start null.
        return new P2pLinkAddress$P2p[size];
    }
}
