/*
 * Parcels a link address as the inherited mMediumType int, followed by the inline body of a
 * BtLinkAddress$Bt only when that type is 1. Type 1 writes the int and then the MAC string. Type 2
 * writes the int alone, and reading leaves mBt null.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

public class BtLinkAddress extends LinkAddress{

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mMediumType);
        if (mMediumType == 1) {
            mBt.writeToParcel(out, flags);
        }
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("BtLinkAddress{mMediumType=")
            .append(mMediumType)
            .append(", mBt=")
            .append(mBt)
            .append('}')
            .toString();
    }

    public BtLinkAddress$Bt getBt() {
        return mBt;
    }

    public BtLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        if (mMediumType == 1) {
            mBt = new BtLinkAddress$Bt(in);
        }
    }

    private BtLinkAddress() {}

    /**
     * The creator tag only picks this overload, which leaves mBt and the medium type at their
     * defaults.
     */
    public BtLinkAddress(BtLinkAddressTag creator) {
        this();
    }

    public static final Parcelable.Creator<BtLinkAddress> CREATOR
        = new BtLinkAddressTag();

    BtLinkAddress$Bt mBt;
}
