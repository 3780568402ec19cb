package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used for generating the Parcelable ConfirmInfo.
 */
class ConfirmInfoCreator implements Parcelable.Creator {
    @Override
    public ConfirmInfo createFromParcel(Parcel in) {
        // Reads ConfirmInfo directly, without the size and version header that ConfirmInfoV2 uses.
        return new ConfirmInfo(in);
    }

    @Override
    public ConfirmInfo[] newArray(int size) {
        return new ConfirmInfo[size];
    }
}
