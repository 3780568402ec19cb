package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link IpLinkAddress.Ip} class.
 */
class IpLinkAddressIpCreator implements Parcelable.Creator {
    /**
     * Create {@link IpLinkAddress.Ip} from {@link Parcel}
     *
     * @param parcel {@link Parcel}
     * @return make {@link IpLinkAddress.Ip}
     */
    @Override
    public IpLinkAddress$Ip createFromParcel(Parcel parcel) {
        // Builds only the Ip part; LinkAddressCreator uses this same constructor after reading the
        // medium type.
        return new IpLinkAddress$Ip(parcel);
    }

    /**
     * Make {@link IpLinkAddress.Ip} array.
     *
     * @param size array length
     * @return on the basis of {@link IpLinkAddress.Ip} array
     */
    @Override
    public IpLinkAddress$Ip[] newArray(int size) {
        // Entries start null.
        return new IpLinkAddress$Ip[size];
    }
}
