/*
 * Rebuilds ZiMiRemind objects from a Parcel by passing the parcel to ZiMiRemind's Parcel
 * constructor, and allocates typed arrays for Parcelable unmarshalling.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data
 * @ClassName: ZiMiRemindCreator
 */
class ZiMiRemindCreator implements Parcelable.Creator<ZiMiRemind> {
    @Override
    public ZiMiRemind createFromParcel(Parcel source) {
        // Fields are read in the order that constructor uses, which must match the order the
        // object writes them.
        return new ZiMiRemind(source);
    }

    @Override
    public ZiMiRemind[] newArray(int size) {
        return new ZiMiRemind[size];
    }
}
