/*
 * Consumes one leading int and reads the next as headerLength. It then builds a MessageDataV2 from
 * the position after those two ints. newArray returns null-filled slots.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

class MessageDataV2Creator implements Parcelable.Creator<MessageDataV2> {

    @Override
    public MessageDataV2 createFromParcel(Parcel in) {
        in.readInt();
        int base = in.dataPosition();
        int headerLength = in.readInt();
        return new MessageDataV2(in, headerLength);
    }

    @Override
    public MessageDataV2[] newArray(int size) {
        return new MessageDataV2[size];
    }
}
