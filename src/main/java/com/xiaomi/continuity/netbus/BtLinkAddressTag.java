/*
 * Parcelable creator for BtLinkAddress: createFromParcel passes the Parcel to its Parcel
 * constructor, and newArray allocates a typed array of the given size.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class BtLinkAddressTag implements Parcelable.Creator {
    public BtLinkAddressTag() {}

    @Override
    public BtLinkAddress createFromParcel(Parcel source) {
        return new BtLinkAddress(source);
    }

    @Override
    public BtLinkAddress[] newArray(int size) {
        return new BtLinkAddress[size];
    }
}
