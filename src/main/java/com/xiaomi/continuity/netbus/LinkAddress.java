/*
 * Base Parcelable address holding only a medium type, written as a single int. IpLinkAddress and
 * P2pLinkAddress extend it, override both writeToParcel and the Parcel constructor, and write the
 * same leading int before their own fields.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkAddress implements Parcelable {
    public int mMediumType;

    public LinkAddress() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediumType() {
        return mMediumType;
    }

    @Override
    public String toString() {
        return "LinkAddress{" +
                "mMediumType=" + mMediumType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mMediumType);
    }

    public LinkAddress(Parcel in) {
        mMediumType = in.readInt();
    }

    public static final Creator CREATOR = new LinkAddressCreator();
}
