/*
 * createFromParcel hands the Parcel to Result's constructor, and newArray returns an array of the
 * requested size filled with nulls.
 */
package com.xiaomi.mis.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Result through its Parcel constructor.
 */
class ResultCreator implements Parcelable.Creator<Result> {
    @Override
    public Result createFromParcel(Parcel in) {
        return new Result(in);
    }

    @Override
    public Result[] newArray(int size) {
        return new Result[size];
    }
}
