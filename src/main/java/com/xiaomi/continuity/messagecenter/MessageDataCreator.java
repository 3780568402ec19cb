/*
 * Rebuilds a MessageData through its Parcel constructor, and creates arrays whose slots start as
 * null for typed-array reads.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

class MessageDataCreator implements Parcelable.Creator<MessageData> {

    @Override
    public MessageData createFromParcel(Parcel in) {
        return new MessageData(in);
    }

    @Override
    public MessageData[] newArray(int size) {
        return new MessageData[size];
    }
}
