/*
 * Parcels the settings for an outgoing connection: medium type, timeout, a confirm flag, trust
 * level, an optional link address and private bytes. writeToParcel and the private Parcel
 * constructor share one fixed field order, so a new field has to go in at the same place in both.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

import java.util.Arrays;

public final class ClientConnectionOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mediumType);
        out.writeLong(connectionTimeout);
        // The boolean travels as one byte, and the reader treats any nonzero byte as true.
        out.writeByte(confirm ? (byte) 1 : (byte) 0);
        out.writeInt(trustLevel);
        // writeParcelable stores the concrete class name with the body, so readParcelable can
        // rebuild whichever LinkAddress subclass was written, such as BtLinkAddress. A null
        // address comes back as null.
        out.writeParcelable(linkAddress, 0);
        // A null array is written as length -1, and createByteArray returns null for it.
        out.writeByteArray(privateData);
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("ClientConnectionOptions{mMediumType=")
            .append(mediumType)
            .append(", mConnectionTimeout=")
            .append(connectionTimeout)
            .append(", mConfirm=")
            .append(confirm)
            .append(", mTrustLevel=")
            .append(trustLevel)
            .append(", mLinkAddress=")
            .append(linkAddress)
            .append(", mPrivateData=")
            .append(Arrays.toString(privateData))
            .append('}')
            .toString();
    }

    private ClientConnectionOptions(Parcel in) {
        mediumType = in.readInt();
        connectionTimeout = in.readLong();
        confirm = in.readByte() != 0;
        trustLevel = in.readInt();
        linkAddress = in.readParcelable(LinkAddress.class.getClassLoader());
        privateData = in.createByteArray();
    }

    public ClientConnectionOptions(Parcel in, ClientConnectionOptionsCreator creator) {
        this(in);
    }

    public static final Parcelable.Creator<ClientConnectionOptions> CREATOR
            = new ClientConnectionOptionsCreator();

    private ClientConnectionOptions() {
    }

    private int mediumType;

    private long connectionTimeout = 0L;

    private boolean confirm;

    private int trustLevel;

    private LinkAddress linkAddress;

    private byte[] privateData;
}
