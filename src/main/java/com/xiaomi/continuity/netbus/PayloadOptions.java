/*
 * Parcelable options holding the enableOnRestrict flag and rfcommClassType; the flag travels as
 * one byte, 1 for true and 0 for false, followed by the int.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class PayloadOptions implements Parcelable {
    private boolean enableOnRestrict;
    private int rfcommClassType;

    private PayloadOptions() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PayloadOptions{" +
                "mEnableOnRestrict=" + enableOnRestrict +
                "mRfcommClassType=" + rfcommClassType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (enableOnRestrict ? 0x1 : 0x0));
        parcel.writeInt(rfcommClassType);
    }

    public PayloadOptions(Parcel in) {
        // Any nonzero byte reads as true, so only a zero byte decodes as false.
        enableOnRestrict = in.readByte() != 0;
        rfcommClassType = in.readInt();
    }

    public static final Creator CREATOR = new PayloadOptionsCreator();
}
