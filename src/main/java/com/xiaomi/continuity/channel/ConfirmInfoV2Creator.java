/*
 * Reads a ConfirmInfoV2 that is prefixed by its byte size and a version. The constructor reads
 * fields according to that version.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

class ConfirmInfoV2Creator implements Parcelable.Creator {
    @Override
    public ConfirmInfoV2 createFromParcel(Parcel in) {
        int size = in.readInt();
        int startPos = in.dataPosition();
        int version = in.readInt();
        ConfirmInfoV2 result = new ConfirmInfoV2(in, version);
        // Moves to the end of the written record even if the constructor read fewer bytes, so a
        // newer writer's extra fields do not shift the values that follow.
        in.setDataPosition(startPos + size);
        return result;
    }

    @Override
    public ConfirmInfoV2[] newArray(int size) {
        return new ConfirmInfoV2[size];
    }
}
