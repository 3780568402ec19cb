/*
 * Sends the options for stopping discovery, a medium type and a discovery data type, through a
 * Parcel as two ints, and rebuilds them from one through the public Parcel constructor.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class StopDiscoveryOptions implements Parcelable {
    private int mediumType;
    /**
     * Defaults to NORMAL's ordinal, 1, from DiscoveryOptions$DiscoveryDataType.
     */
    private int dataType = DiscoveryOptions$DiscoveryDataType.NORMAL.ordinal();

    private StopDiscoveryOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StopDiscoveryOptions{" +
                "mMediumType=" + mediumType +
                ", mDataType=" + dataType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The ints carry no tags, so the reader knows each value only by its position.
        parcel.writeInt(mediumType);
        // An instance whose data type was never set still sends the NORMAL ordinal here, not 0.
        parcel.writeInt(dataType);
    }

    /**
     * Must read the medium type, then the data type, the order writeToParcel uses.
     */
    public StopDiscoveryOptions(Parcel in) {
        mediumType = in.readInt();
        dataType = in.readInt();
    }

    public static final Creator CREATOR = new StopDiscoveryOptionsCreator();
}
