/*
 * Parcelable advertising start options: medium type, data type and frequency, sent as three ints
 * in that order. The public constructor that takes a StartAdvertisingOptionsCreator ignores it and
 * delegates to the private Parcel reader.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public final class StartAdvertisingOptions implements Parcelable {
    private int mediumType;
    /**
     * Holds an ordinal rather than the enum, so the value sent depends on the constant order in
     * AdvertisingOptions$AdvertisingDataType; the Parcel constructor overwrites this default.
     */
    private int dataType = AdvertisingOptions$AdvertisingDataType.NORMAL.ordinal();
    private int frequency;

    private StartAdvertisingOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StartAdvertisingOptions{" +
                "mMediumType=" + mediumType +
                ", mDataType=" + dataType +
                ", mFrequency=" + frequency +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mediumType);
        parcel.writeInt(dataType);
        parcel.writeInt(frequency);
    }

    private StartAdvertisingOptions(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
        frequency = in.readInt();
    }

    public StartAdvertisingOptions(Parcel parcel, StartAdvertisingOptionsCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new StartAdvertisingOptionsCreator();
}
