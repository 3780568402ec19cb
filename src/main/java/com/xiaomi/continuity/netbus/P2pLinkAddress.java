/*
 * LinkAddress that carries P2pLinkAddress$P2p details only when its medium type is 32. Any other
 * type writes and reads just the leading int and leaves mP2p null after reading.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;

public class P2pLinkAddress extends LinkAddress {
    P2pLinkAddress$P2p mP2p;

    private P2pLinkAddress() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public P2pLinkAddress$P2p getP2p() {
        return mP2p;
    }

    @Override
    public String toString() {
        return "P2pLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mP2p=" + mP2p +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mMediumType);
        // With type 32, mP2p must be set beforehand because its fields are written without a null
        // check.
        switch (mMediumType) {
            case 32:
                mP2p.writeToParcel(parcel, flags);
                break;
            default:
        }
    }

    public P2pLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        switch (mMediumType) {
            case 32:
                mP2p = new P2pLinkAddress$P2p(in);
                break;
            default:
        }
    }

    /**
     * The argument is unused; this just runs the private no-argument constructor, leaving the type
     * 0 and mP2p null.
     */
    public P2pLinkAddress(P2pLinkAddressCreator creator) {
        this();
    }

    public static final Creator CREATOR = new P2pLinkAddressCreator();
}
