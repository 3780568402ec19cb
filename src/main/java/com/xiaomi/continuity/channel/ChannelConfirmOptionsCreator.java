/*
 * Rebuilds ChannelConfirmOptions from a length-prefixed record in a parcel. It reads an int size,
 * lets the constructor consume the fields, then moves the parcel position to the end of the
 * record.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ChannelConfirmOptionsCreator implements Parcelable.Creator<ChannelConfirmOptions> {
    public ChannelConfirmOptionsCreator() {
    }

    @Override
    public ChannelConfirmOptions createFromParcel(Parcel parcel) {
        int size = parcel.readInt();
        int dataPosition = parcel.dataPosition();

        ChannelConfirmOptions options = new ChannelConfirmOptions(parcel);

        // Seeking to the start position plus size skips any bytes the constructor left unread, and
        // rewinds if it read too far, so the next value in the parcel is read from the right
        // offset.
        parcel.setDataPosition(dataPosition + size);
        return options;
    }

    @Override
    public ChannelConfirmOptions[] newArray(int size) {
        return new ChannelConfirmOptions[size];
    }
}
