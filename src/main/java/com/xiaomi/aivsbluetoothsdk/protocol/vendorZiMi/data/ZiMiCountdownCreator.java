/*
 * Rebuilds ZiMiCountdown objects from a Parcel and allocates typed arrays of them for Android's
 * Parcelable machinery.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

class ZiMiCountdownCreator implements Parcelable.Creator {
    @Override
    public ZiMiCountdown createFromParcel(Parcel in) {
        return new ZiMiCountdown(in);
    }

    @Override
    public ZiMiCountdown[] newArray(int size) {
        return new ZiMiCountdown[size];
    }
}
