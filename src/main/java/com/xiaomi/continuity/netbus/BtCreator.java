/*
 * Parcelable creator for BtLinkAddress$Bt: createFromParcel hands the Parcel to that type's Parcel
 * constructor, and newArray allocates an empty typed array of the requested size.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

class BtCreator implements Parcelable.Creator {
    public BtCreator() {}

    @Override
    public BtLinkAddress$Bt createFromParcel(Parcel source) {
        return new BtLinkAddress$Bt(source);
    }

    @Override
    public BtLinkAddress$Bt[] newArray(int size) {
        return new BtLinkAddress$Bt[size];
    }
}
