/*
 * Rebuilds ChannelInfo by passing the whole parcel to its constructor, with no size prefix or
 * repositioning, and allocates typed arrays for unparceling.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ChannelInfoCreator implements Parcelable.Creator<ChannelInfo> {
    public ChannelInfoCreator() {
    }

    @Override
    public ChannelInfo createFromParcel(Parcel parcel) {
        return new ChannelInfo(parcel);
    }

    @Override
    public ChannelInfo[] newArray(int size) {
        return new ChannelInfo[size];
    }
}
