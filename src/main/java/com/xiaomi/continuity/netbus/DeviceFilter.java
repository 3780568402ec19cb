/*
 * Parcels a device filter as three boolean flags of one byte each, followed by the medium types
 * int. toString lists the fields in another order, so only writeToParcel and the Parcel
 * constructor fix the wire order, and they must match.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

/**
 * Describe device filter condition.
 */
public class DeviceFilter implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(sameAccount ? (byte) 1 : (byte) 0);
        out.writeByte(sameGroup ? (byte) 1 : (byte) 0);
        out.writeByte(sameNoGroup ? (byte) 1 : (byte) 0);
        out.writeInt(mediumTypes);
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("DeviceFilter {mMediumTypes=")
            .append(mediumTypes)
            .append(", mSameAccount=")
            .append(sameAccount)
            .append(", mSameGroup=")
            .append(sameGroup)
            .append(", mSameNoGroup=")
            .append(sameNoGroup)
            .append("}")
            .toString();
    }

    public DeviceFilter(Parcel in) {
        // Any nonzero byte reads as true. The flags are taken in the order sameAccount, sameGroup,
        // sameNoGroup, before the int.
        sameAccount = in.readByte() != 0;
        sameGroup = in.readByte() != 0;
        sameNoGroup = in.readByte() != 0;
        mediumTypes = in.readInt();
    }

    public static final Creator<DeviceFilter> CREATOR = new DeviceFilterCreator();

    /**
     * The private constructor leaves mediumTypes at 0 and all three flags false.
     */
    private DeviceFilter() {
    }

    /**
     * Medium types
     */
    private int mediumTypes = 0;

    /**
     * Whether filter devices with the same account
     */
    private boolean sameAccount;

    /**
     * Whether filter devices with the same group
     */
    private boolean sameGroup;

    /**
     * Whether filter devices with no group
     */
    private boolean sameNoGroup;
}
