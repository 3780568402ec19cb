/*
 * Immutable Parcelable pair of an IP string and a port, written as a string then an int and read
 * back in that order. IpLinkAddress embeds it inline by calling its write and Parcel constructor
 * directly, with no class name stored.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class IpLinkAddress$Ip implements Parcelable {
    private final String mIp;
    private final int mPort;

    public IpLinkAddress$Ip(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return "Ip{" +
                "mIp='" + mIp + '\'' +
                ", mPort=" + mPort +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mIp);
        parcel.writeInt(mPort);
    }

    /**
     * IpLinkAddress calls this to read the two fields from the current Parcel position, so their
     * order must match writeToParcel.
     */
    public IpLinkAddress$Ip(Parcel in) {
        mIp = in.readString();
        mPort = in.readInt();
    }

    public static final Creator CREATOR = new IpLinkAddressIpCreator();
}
