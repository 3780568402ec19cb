/*
 * Rebuilds ZiMiAlarm objects from a Parcel through the package-private constructor and allocates
 * arrays for the Parcelable machinery.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

class ZiMiAlarmCreator implements Parcelable.Creator {
    @Override
    public ZiMiAlarm createFromParcel(Parcel in) {
        return new ZiMiAlarm(in);
    }

    @Override
    public ZiMiAlarm[] newArray(int size) {
        return new ZiMiAlarm[size];
    }
}
