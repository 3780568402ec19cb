/*
 * Parcelable creator that builds ClientChannelOptions through its Parcel constructor and allocates
 * typed arrays for it.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ClientChannelOptionsCreator implements Parcelable.Creator {
    @Override
    public ClientChannelOptions createFromParcel(Parcel in) {
        return new ClientChannelOptions(in);
    }

    @Override
    public ClientChannelOptions[] newArray(int size) {
        return new ClientChannelOptions[size];
    }
}
