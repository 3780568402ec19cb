/*
 * Parcelable creator that builds ServerChannelOptions from a single int read from the parcel.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ServerChannelOptionsCreator implements Parcelable.Creator {
    @Override
    public ServerChannelOptions createFromParcel(Parcel in) {
        return new ServerChannelOptions(in.readInt());
    }

    @Override
    public ServerChannelOptions[] newArray(int size) {
        return new ServerChannelOptions[size];
    }
}
