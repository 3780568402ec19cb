/*
 * Rebuilds MessageOptions through its Parcel constructor, and creates arrays whose slots start as
 * null for typed-array reads.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

class MessageOptionsCreator implements Parcelable.Creator<MessageOptions> {

    @Override
    public MessageOptions createFromParcel(Parcel in) {
        return new MessageOptions(in);
    }

    @Override
    public MessageOptions[] newArray(int size) {
        return new MessageOptions[size];
    }
}
