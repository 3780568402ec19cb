/*
 * Rebuilds CommonConfig objects from a Parcel through their protected constructor and allocates
 * typed arrays for Parcelable.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data;

import android.os.Parcel;
import android.os.Parcelable;

class CommonConfigCreator implements Parcelable.Creator {
    @Override
    public CommonConfig createFromParcel(Parcel source) {
        return new CommonConfig(source);
    }

    @Override
    public CommonConfig[] newArray(int size) {
        return new CommonConfig[size];
    }
}
