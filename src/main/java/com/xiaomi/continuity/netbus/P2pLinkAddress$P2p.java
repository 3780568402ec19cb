/*
 * Immutable Parcelable record of peer-to-peer link details: MAC, SSID, password, channel, IP and
 * port. P2pLinkAddress writes it inline after its medium type by calling writeToParcel and the
 * Parcel constructor directly, so both sides share one six-field order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class P2pLinkAddress$P2p implements Parcelable {
    private final String mMac;
    private final String mSsid;
    private final String mPwd;
    private final int mChannel;
    private final String mIp;
    private final int mPort;


    public P2pLinkAddress$P2p(String mac, String ssid, String pwd, int channel, String ip, int port) {
        mMac = mac;
        mSsid = ssid;
        mPwd = pwd;
        mChannel = channel;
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

    public int getChannel() {
        return mChannel;
    }

    public String getMac() {
        return mMac;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPwd() {
        return mPwd;
    }

    /**
     * A fixed mask replaces mPwd here, so logging this object never shows the password, while
     * writeToParcel still sends the real value.
     */
    @Override
    public String toString() {
        return "P2p{" +
                "mMac='" + mMac + '\'' +
                ", mSsid='" + mSsid + '\'' +
                ", mPsw='***'" +
                ", mChannel=" + mChannel +
                ", mIp='" + mIp + '\'' +
                ", mPort=" + mPort +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is the wire format: MAC, SSID, password, channel, IP, port; the Parcel
        // constructor below must read exactly this sequence.
        parcel.writeString(mMac);
        parcel.writeString(mSsid);
        parcel.writeString(mPwd);
        parcel.writeInt(mChannel);
        parcel.writeString(mIp);
        parcel.writeInt(mPort);
    }

    /**
     * P2pLinkAddress calls this to read the six fields from the current Parcel position.
     */
    public P2pLinkAddress$P2p(Parcel in) {
        mMac = in.readString();
        mSsid = in.readString();
        mPwd = in.readString();
        mChannel = in.readInt();
        mIp = in.readString();
        mPort = in.readInt();
    }

    public static final Creator CREATOR = new P2pLinkAddressP2pCreator();
}
