/*
 * Skips one leading int and reads the next as headerLength. It builds a MessageOptionsV2 from the
 * rest of the parcel; newArray returns a null-filled array.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

class MessageOptionsV2Creator implements Parcelable.Creator<MessageOptionsV2> {

    @Override
    public MessageOptionsV2 createFromParcel(Parcel in) {
        in.readInt();
        int base = in.dataPosition();
        int headerLength = in.readInt();
        return new MessageOptionsV2(in, headerLength);
    }

    @Override
    public MessageOptionsV2[] newArray(int size) {
        return new MessageOptionsV2[size];
    }
}
