/*
 * LinkAddress whose IP part is carried only for certain medium types. writeToParcel emits the
 * medium type and, for one of six listed values, the nested IpLinkAddress$Ip fields; the Parcel
 * constructor reads the type first and uses the same list to decide whether to read them.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;

public class IpLinkAddress extends LinkAddress {
    IpLinkAddress$Ip mIp;

    private IpLinkAddress() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public IpLinkAddress$Ip getIp() {
        return mIp;
    }

    @Override
    public String toString() {
        return "IpLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mIp=" + mIp +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mMediumType);
        // For type 64 the int is followed by the IP string and port, so mIp must be set
        // beforehand; for a type such as 32 only the int is written.
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
                mIp.writeToParcel(parcel, flags);
                break;
            default:
        }
    }

    public IpLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        // The case list must match writeToParcel's; an unlisted type leaves mIp null.
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
                mIp = new IpLinkAddress$Ip(in);
                break;
            default:
        }
    }

    /**
     * The argument is unused; this just runs the private no-argument constructor, leaving the type
     * 0 and mIp null.
     */
    public IpLinkAddress(IpLinkAddressCreator creator) {
        this();
    }

    public static final Creator CREATOR = new IpLinkAddressCreator();
}
