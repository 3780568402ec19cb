/*
 * Parcelable discovery start options: three ints, then four flags stored one byte each. Writer and
 * reader share the order medium type, data type, frequency, then sameAccount, extendedOption,
 * additionalOption and realtime.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public final class StartDiscoveryOptions implements Parcelable {
    private int mediumType;
    private int frequency;
    /**
     * Defaults to the ordinal of DiscoveryOptions$DiscoveryDataType.NORMAL, which is 1 given the
     * NONE, NORMAL, COMMAND order.
     */
    private int dataType = DiscoveryOptions$DiscoveryDataType.NORMAL.ordinal();
    private boolean sameAccount;
    private boolean extendedOption;
    private boolean additionalOption;
    private boolean realtime;

    private StartDiscoveryOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // extendedOption and additionalOption are left out of this text, so they do not appear
        // when the object is logged.
        return "StartDiscoveryOptions{" +
                "mMediumType=" + mediumType +
                ", mFrequency=" + frequency +
                ", mDataType=" + dataType +
                ", mSameAccount=" + sameAccount +
                ", mRealtime=" + realtime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mediumType);
        // dataType is sent before frequency although declared after it; changing this order
        // without the reader would read each value into the other field.
        parcel.writeInt(dataType);
        parcel.writeInt(frequency);
        parcel.writeByte((byte) (sameAccount ? 0x1 : 0x0));
        parcel.writeByte((byte) (extendedOption ? 0x1 : 0x0));
        parcel.writeByte((byte) (additionalOption ? 0x1 : 0x0));
        parcel.writeByte((byte) (realtime ? 0x1 : 0x0));
    }

    private StartDiscoveryOptions(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
        frequency = in.readInt();
        // Each flag is one byte, and any nonzero byte reads as true.
        sameAccount = in.readByte() != 0;
        extendedOption = in.readByte() != 0;
        additionalOption = in.readByte() != 0;
        realtime = in.readByte() != 0;
    }

    public StartDiscoveryOptions(Parcel parcel, StartDiscoveryOptionsCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new StartDiscoveryOptionsCreator();
}
