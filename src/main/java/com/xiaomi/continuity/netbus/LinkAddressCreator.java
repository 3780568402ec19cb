package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the {@link LinkAddress} class.
 */
class LinkAddressCreator implements Parcelable.Creator {
    /**
     * Create {@link LinkAddress} from {@link Parcel}. The concrete type is chosen by the
     * medium type read first; unknown medium types yield null.
     *
     * @param parcel {@link Parcel}
     * @return make {@link LinkAddress}
     */
    @Override
    public LinkAddress createFromParcel(Parcel parcel) {
        LinkAddress linkAddress = null;
        // The medium type comes first in the parcel and decides which body is read next.
        int mediumTypes = parcel.readInt();
        // Every case is a single-bit value, so a combined value such as 96 (32 | 64) falls to
        // default.
        switch (mediumTypes) {
            case 1:
                linkAddress = new BtLinkAddressBuilder().setMediumType(mediumTypes).setBt(new BtLinkAddress$Bt(parcel)).build();
                break;
            case 32:
                linkAddress = new P2pLinkAddressBuilder().setMediumType(mediumTypes).setP2p(new P2pLinkAddress$P2p(parcel)).build();
                break;
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
                linkAddress = new IpLinkAddress$Builder().setMediumType(mediumTypes).setIp(new IpLinkAddress$Ip(parcel)).build();
                break;
            // Unknown types return null without reading the body, leaving those bytes unread in
            // the parcel.
            default:
        }
        return linkAddress;
    }

    /**
     * Make {@link LinkAddress} array.
     *
     * @param size array length
     * @return on the basis of {@link LinkAddress} array
     */
    @Override
    public LinkAddress[] newArray(int size) {
        return new LinkAddress[size];
    }
}
