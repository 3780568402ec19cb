/*
 * Parcelable connection options: medium type, a confirm flag and a trust level, written as an int,
 * one byte and an int. For example, confirm true with trust level 2 occupies the medium type int,
 * the byte 1, then the int 2.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServerConnectionOptions implements Parcelable {
    private int mediumType;
    private boolean confirm;
    private int trustLevel;

    private ServerConnectionOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ServerConnectionOptions{" +
                "mMediumType=" + mediumType +
                ", mConfirm=" + confirm +
                ", mTrustLevel=" + trustLevel +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mediumType);
        parcel.writeByte((byte) (confirm ? 0x1 : 0x0));
        parcel.writeInt(trustLevel);
    }

    private ServerConnectionOptions(Parcel in) {
        mediumType = in.readInt();
        // The byte must be read between the two ints, as written; any nonzero byte means true.
        confirm = in.readByte() != 0;
        trustLevel = in.readInt();
    }

    /**
     * The creator argument is ignored; this only exposes the private Parcel constructor.
     */
    public ServerConnectionOptions(Parcel parcel, ServerConnectionOptionsCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new ServerConnectionOptionsCreator();
}
