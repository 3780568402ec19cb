/*
 * Parcelable stop options holding a medium type and a data type, written and read as two ints in
 * that order. dataType starts at the ordinal of AdvertisingOptions$AdvertisingDataType.NORMAL, and
 * the public Parcel constructor replaces both values.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class StopAdvertisingOptions implements Parcelable {
    private int mediumType;
    private int dataType = AdvertisingOptions$AdvertisingDataType.NORMAL.ordinal();

    private StopAdvertisingOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StopAdvertisingOptions{" +
                "mMediumType=" + mediumType +
                ", mDataType=" + dataType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mediumType);
        parcel.writeInt(dataType);
    }

    /**
     * Reads must follow writeToParcel's order: medium type first, then data type.
     */
    public StopAdvertisingOptions(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
    }

    public static final Creator CREATOR = new StopAdvertisingOptionsCreator();
}
