/*
 * Reads a ClientChannelOptionsV2 that was written with a byte size and a version in front of its
 * fields. The version is passed to the constructor so it can choose which fields to read.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ClientChannelOptionsV2Creator implements Parcelable.Creator {
    @Override
    public ClientChannelOptionsV2 createFromParcel(Parcel in) {
        int size = in.readInt();
        int startPos = in.dataPosition();
        int version = in.readInt();
        ClientChannelOptionsV2 options = new ClientChannelOptionsV2(in, version);
        // Jumping to startPos + size skips any trailing fields the constructor did not read. For
        // example, a size of 20 read with the position at 8 leaves the parcel at 28, ready for the
        // next value.
        in.setDataPosition(startPos + size);
        return options;
    }

    @Override
    public ClientChannelOptionsV2[] newArray(int size) {
        return new ClientChannelOptionsV2[size];
    }
}
