/*
 * Parcels a reply to a connection request: an int accept code followed by optional private bytes,
 * which the private Parcel constructor reads in that order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

import java.util.Arrays;

public final class ConnectionUserInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(acceptCode);
        // writeByteArray stores -1 for a null array, and createByteArray turns that back into
        // null, so an absent array stays absent.
        out.writeByteArray(privateData);
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("ConnectionUserInfo{mAcceptCode=")
            .append(acceptCode)
            .append(", mPrivateData=")
            .append(Arrays.toString(privateData))
            .append('}')
            .toString();
    }

    private ConnectionUserInfo(Parcel in) {
        acceptCode = in.readInt();
        privateData = in.createByteArray();
    }

    /**
     * The creator argument only selects this public overload, which delegates to the private
     * reader.
     */
    public ConnectionUserInfo(Parcel in, ConnectionUserInfoCreator creator) {
        this(in);
    }

    public static final Parcelable.Creator<ConnectionUserInfo> CREATOR
        = new ConnectionUserInfoCreator();

    private ConnectionUserInfo() {}

    private int acceptCode;

    private byte[] privateData;
}
