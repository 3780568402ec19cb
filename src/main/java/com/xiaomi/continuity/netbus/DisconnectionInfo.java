/*
 * Parcelable record of a disconnection: device info, medium type, connection id and error code,
 * written in that fixed order. The private Parcel constructor is reached through the public
 * overload that takes a DisconnectionInfoCreator and ignores that argument.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisconnectionInfo implements Parcelable {
    private DeviceInfo deviceInfo;
    private int mediumType;
    private String connectionId;
    private int errCode;

    private DisconnectionInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DisconnectionInfo{" +
                "mDeviceInfo=" + deviceInfo +
                ", mMediumType=" + mediumType +
                ", mConnectionId=" + connectionId +
                ", mErrCode=" + errCode +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The device info is written with writeParcelable, which stores its class name ahead of
        // its fields, so the reader needs a class loader that can find DeviceInfo.
        parcel.writeParcelable(deviceInfo, flags);
        parcel.writeInt(mediumType);
        parcel.writeString(connectionId);
        parcel.writeInt(errCode);
    }

    /**
     * Reads must mirror writeToParcel's order exactly; reordering either side shifts every later
     * field.
     */
    private DisconnectionInfo(Parcel in) {
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = in.readInt();
        connectionId  = in.readString();
        errCode = in.readInt();
    }

    public DisconnectionInfo(Parcel parcel, DisconnectionInfoCreator creator) {
        this(parcel);
    }

    public static final Creator CREATOR = new DisconnectionInfoCreator();
}
